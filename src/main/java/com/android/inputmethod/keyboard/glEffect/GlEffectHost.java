/*
 * Gives the intro animations their view of the scene. A KeyboardLayer returns the renderer's
 * current Commander on every call, and a PreviewLayer holds a list of preview keys. The pending
 * checks always answer false and flush does nothing, so the renderer's calls to them at its build
 * and upload points never start an animation.
 */
package com.android.inputmethod.keyboard.glEffect;

import com.android.inputmethod.keyboard.glEffect.key.PreviewKey;

import java.util.ArrayList;

/**
 * What the intro animations (KeysGatherAnimator, PreviewFader) see of the manager: the keyboard's
 * key tiles and the preview keys. The renderer asks, once it has built the key tiles and once it
 * has uploaded the atlas, whether an animation waits for that moment: nothing queues one.
 */
public class GlEffectHost {
    private final GlEffectManager manager;
    private final Scene scene = new Scene();

    public class Scene {
        private final KeyboardLayer keyboardLayer = new KeyboardLayer();
        private final PreviewLayer previewLayer = new PreviewLayer();

        public KeyboardLayer getKeyboardLayer() {
            return keyboardLayer;
        }

        public PreviewLayer getPreviewLayer() {
            return previewLayer;
        }
    }

    public class KeyboardLayer {
        public Commander getKeyboard() {
            // Looked up through the manager on every call, so it follows the renderer when its
            // queue is replaced.
            return manager.getRenderer().getDrawQueue();
        }
    }

    public static class PreviewLayer {
        /**
         * Starts empty; callers fill and read this same list.
         */
        private final ArrayList<PreviewKey> previewKeys = new ArrayList<PreviewKey>();

        public ArrayList<PreviewKey> getPreviewKeys() {
            return previewKeys;
        }
    }

    public GlEffectHost(GlEffectManager manager) {
        this.manager = manager;
    }

    public Scene getScene() {
        return scene;
    }

    public boolean hasPendingStart() {
        return false;
    }

    public boolean hasPendingFinish() {
        return false;
    }

    /** Runs the animation waiting for the renderer: none ever waits. */
    public void flush() {
    }
}
