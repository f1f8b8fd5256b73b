/*
 * Parses a trigger mode name into a number and tests touch actions against a bit mask of the
 * actions the trigger reacts to.
 */
package com.android.inputmethod.keyboard.glEffect.element;

import android.view.MotionEvent;

public class EffectTrigger {
    public int flags = 0;

    public int mode = 0;

    /**
     * The match ignores case, so "Keyboard" gives 2 and "suggestion" gives 1; null or any other
     * text gives 0.
     */
    public void parse(String mode) {
        if (null != mode) {
            mode = mode.toLowerCase();
            if (mode.equals("suggestion")) {
                this.mode = 1;
            } else if (mode.equals("keyboard")) {
                this.mode = 2;
            } else {
                this.mode = 0;
            }
        } else {
            this.mode = 0;
        }
    }

    /**
     * ACTION_DOWN needs flag 1, ACTION_UP flag 4 and ACTION_MOVE flag 2. Any other action never
     * matches.
     */
    public boolean matches(int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                return hasFlag(1);
            case MotionEvent.ACTION_UP:
                return hasFlag(4);
            case MotionEvent.ACTION_MOVE:
                return hasFlag(2);
            default:
                return false;
        }
    }

    public boolean hasFlag(int flag) {
        // Every bit of flag must be set; flags 5 matches 4 but not 2.
        return (flags & flag) == flag;
    }
}
