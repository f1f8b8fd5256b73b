package com.android.inputmethod.keyboard.glEffect;

import com.android.inputmethod.keyboard.glEffect.animation2.AnimationEndListener;
import com.android.inputmethod.keyboard.glEffect.animation2.KeysGatherAnimator;
import com.android.inputmethod.keyboard.glEffect.animation2.PreviewFader;
import com.android.inputmethod.keyboard.glEffect.key.PreviewKey;

import java.util.ArrayList;

/**
 * What the intro animations see of the manager: the keyboard's key tiles and the preview keys.
 * An animation asked for waits for the renderer: the key gather until the key tiles are next
 * built (the keyboard view drawn anew), the preview fade until the atlas is uploaded.
 */
public class GlEffectHost {
    private final GlEffectManager manager;
    private final Scene scene = new Scene();
    private Runnable pendingStart;
    private Runnable pendingFinish;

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
            return manager.getRenderer().getDrawQueue();
        }
    }

    public static class PreviewLayer {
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

    /** Flies the keys home once they are built; the listener hears when the last one lands. */
    public void gather(final AnimationEndListener listener) {
        pendingStart = new Runnable() {
            @Override
            public void run() {
                new KeysGatherAnimator(GlEffectHost.this).gather(listener);
            }
        };
    }

    /** Grows the keyboard in and fades the preview keys in, once the atlas is uploaded. */
    public void fadeIn() {
        pendingFinish = new Runnable() {
            @Override
            public void run() {
                new PreviewFader(GlEffectHost.this).playFadeIn();
            }
        };
    }

    public boolean hasPendingStart() {
        return pendingStart != null;
    }

    public boolean hasPendingFinish() {
        return pendingFinish != null;
    }

    /** Runs the waiting start; with none waiting, the waiting finish. */
    public void flush() {
        Runnable task = pendingStart != null ? pendingStart : pendingFinish;
        if (task == pendingStart) {
            pendingStart = null;
        } else {
            pendingFinish = null;
        }
        if (task != null) {
            task.run();
        }
    }
}
