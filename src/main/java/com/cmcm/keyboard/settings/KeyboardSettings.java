/*
 * Keeps one process-wide settings object that wraps the host's KeyboardConfig, plus a size state
 * built from the config's scale. init must run before getInstance is used. Most methods forward to
 * the config, while getSoundVolume reads the system volume and readFile reads a file directly.
 */
package com.cmcm.keyboard.settings;

import com.cmcm.keyboard.config.KeyboardConfig;
import com.cmcm.keyboard.keyboard.KeyboardSizeState;

import android.content.Context;
import android.media.AudioManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The keyboard engine's settings, answered from the KeyboardConfig that the host gives to init.
 * getInstance is null until then.
 */
public class KeyboardSettings {
    private static KeyboardSettings instance;
    /**
     * Starts at scale 1, so getSizeState is never null, even before init.
     */
    private static KeyboardSizeState sizeState = new KeyboardSizeState(1f);
    private final KeyboardConfig config;
    /** How far the keyboard is moved up from its place, in pixels. */
    private int offset;

    private KeyboardSettings(KeyboardConfig config) {
        this.config = config;
    }

    public static void init(KeyboardConfig config) {
        // Each call replaces both statics, and the scale is read now, so a later config change
        // reaches the size state only through another init.
        instance = new KeyboardSettings(config);
        sizeState = new KeyboardSizeState(config.getScale());
    }

    public static KeyboardSettings getInstance() {
        return instance;
    }

    public static KeyboardSizeState getSizeState() {
        return sizeState;
    }

    public KeyboardConfig getConfig() {
        return config;
    }

    public Context getContext() {
        return config.getContext();
    }

    public boolean isSoundEnabled() {
        return config.isSoundEnabled();
    }

    /** Key-click volume, 0..1: the system sound stream's volume. */
    public float getSoundVolume() {
        // Uses the config's context, so init must have run.
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        // Example: volume 3 of a maximum of 7 gives about 0.43; a maximum of 0 returns 0 instead
        // of dividing by zero.
        return max == 0 ? 0f : (float) audio.getStreamVolume(AudioManager.STREAM_SYSTEM) / max;
    }

    public int getOffset() {
        return offset;
    }

    /** Runs the task off the UI thread, one task at a time. */
    public void runOnWorker(Runnable task) {
        config.runAsync(task);
    }

    /**
     * Goes through the same config.runAsync as runOnWorker.
     */
    public void playSoundPool(Runnable task) {
        runOnWorker(task);
    }

    /** The whole file as UTF-8 text, or null when it cannot be read. */
    public String readFile(File file) {
        try {
            // Reads the whole file into memory; only IOException becomes null, and other
            // exceptions propagate.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
