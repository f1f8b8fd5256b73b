/*
 * Feeds key presses to the base layer's effects by turning each key into a tap at its centre, and
 * maps start and stop onto the inherited activate and clear.
 */
package com.android.inputmethod.keyboard.glEffect;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.glEffect.element.EffectContext;
import com.android.inputmethod.theme.Layer;
import com.android.inputmethod.theme.Theme;

import java.util.ArrayList;

/**
 * The base layer: effects that react to keys. A key reaches the effects as a tap at its centre;
 * start and stop let the layer take touches and draw, or not.
 */
public class KeyEffectContext extends EffectContext {

    public KeyEffectContext(GlEffectManager manager, Theme theme, ArrayList<Layer> layers) {
        super(manager, theme, layers);
    }

    public void handleKey(Key key) {
        // The centre is computed in floats: a key at 0,0 sized 108 by 100 is tapped at 54, 50.
        float x = key.getX() + key.getWidth() / 2f;
        float y = key.getY() + key.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share one timestamp, so the effects see a tap that lasts no time at all.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            dispatchTouch(event, false);
            // Each event is recycled right after dispatch, so effects must not keep a reference to
            // it.
            event.recycle();
        }
    }

    public void start() {
        activate();
    }

    public void stop() {
        clear();
    }
}
