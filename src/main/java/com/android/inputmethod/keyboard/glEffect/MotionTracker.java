/*
 * Wakes the scene on touch: down and move events call the manager's startTouch, while up, cancel
 * and every other action are ignored here.
 */
package com.android.inputmethod.keyboard.glEffect;

import android.view.MotionEvent;

/**
 * Follows the touches the effects get: a finger down or moving keeps the scene awake.
 */
public class MotionTracker {
    private final GlEffectManager manager;

    public MotionTracker(GlEffectManager manager) {
        this.manager = manager;
    }

    public void track(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            manager.startTouch();
        }
    }
}
