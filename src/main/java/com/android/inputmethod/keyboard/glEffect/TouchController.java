/*
 * Tracks whether the theme scene runs. start records the touch time and switches IconsXmlReader on
 * once; stop switches it off only after IDLE_MILLIS without a touch, while reset switches it off
 * at once.
 */
package com.android.inputmethod.keyboard.glEffect;

import android.os.SystemClock;

import com.dalravik.scene.engine.theme.IconsXmlReader;

/**
 * Keeps the theme scene running while the keyboard is touched: a touch starts it, and a stop
 * that comes more than IDLE_MILLIS after the last touch lets it rest.
 */
public class TouchController {
    static final long IDLE_MILLIS = 3000;
    private final GlEffectManager manager;
    private boolean running;
    private long lastTouch;

    public TouchController(GlEffectManager manager) {
        this.manager = manager;
    }

    public void start() {
        lastTouch = SystemClock.uptimeMillis();
        // Only the first start after a rest calls setRunning; later calls just move lastTouch.
        if (!running) {
            running = true;
            IconsXmlReader.setRunning(true);
        }
    }

    public void stop() {
        // The test is strictly greater: with a last touch at 10000 ms, a stop at 12500 keeps the
        // scene running and a stop at 13001 lets it rest.
        if (running && SystemClock.uptimeMillis() - lastTouch > IDLE_MILLIS) {
            reset();
        }
    }

    public void reset() {
        running = false;
        IconsXmlReader.setRunning(false);
    }
}
