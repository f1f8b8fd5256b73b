/*
 * Turns theme strings and color values into runtime forms. A pipe-separated gravity string becomes
 * Android Gravity bits, an action list becomes flags on an EffectTrigger, and packed colors become
 * a flat float RGBA array. The three static helpers share no state and can be called in any order.
 */
package com.android.inputmethod.keyboard.glEffect;

import android.text.TextUtils;
import android.view.Gravity;

import com.android.inputmethod.keyboard.glEffect.element.EffectTrigger;
import com.cmcm.gl.engine.math.PaintState;

public class EffectParser {
    public static int parseGravity(String value) {
        int gravity = 0;
        if (!TextUtils.isEmpty(value)) {
            // Each token is split on '|', uppercased and stripped of spaces, so "left | Top"
            // yields LEFT|TOP. Unknown tokens are skipped, and a null or empty value returns 0.
            String[] tokens = value.split("\\|");
            for (int i = 0; i < tokens.length; i++) {
                switch (tokens[i].toUpperCase().replace(" ", "")) {
                    case "CENTER_VERTICAL":
                        gravity |= Gravity.CENTER_VERTICAL;
                        break;
                    case "CENTER_HORIZONTAL":
                        gravity |= Gravity.CENTER_HORIZONTAL;
                        break;
                    case "LEFT":
                        gravity |= Gravity.LEFT;
                        break;
                    case "RIGHT":
                        gravity |= Gravity.RIGHT;
                        break;
                    case "TOP":
                        gravity |= Gravity.TOP;
                        break;
                    case "BOTTOM":
                        gravity |= Gravity.BOTTOM;
                        break;
                    default:
                        break;
                }
            }
        }
        return gravity;
    }

    public static EffectTrigger createTrigger(String actions, String source) {
        EffectTrigger effectTrigger = new EffectTrigger();
        // With no actions the trigger has no flags and its source is never parsed.
        if (TextUtils.isEmpty(actions)) {
            return effectTrigger;
        }
        // Substring checks rather than exact tokens, so "ACTION_DOWN|ACTION_UP" sets 1|4 = 5, and
        // the order in the string does not matter.
        if (actions.contains("ACTION_DOWN")) {
            effectTrigger.flags |= 1;
        }
        if (actions.contains("ACTION_MOVE")) {
            effectTrigger.flags |= 2;
        }
        if (actions.contains("ACTION_UP")) {
            effectTrigger.flags |= 4;
        }
        effectTrigger.parse(source);
        return effectTrigger;
    }

    public static float[] toColorArray(int[] colors) {
        PaintState paintState = new PaintState();
        // A null input gives null, not an empty array.
        if (colors == null) {
            return null;
        }
        // Four floats per color in r, g, b, a order, so color i starts at i*4. Two colors give an
        // 8-element array with the second color at index 4.
        float[] rgba = new float[(colors.length * 4)];
        for (int i = 0; i < colors.length; i++) {
            paintState.setColor(colors[i]);
            int base = i * 4;
            rgba[base + 0] = paintState.r;
            rgba[base + 1] = paintState.g;
            rgba[base + 2] = paintState.b;
            rgba[base + 3] = paintState.a;
        }
        return rgba;
    }
}
