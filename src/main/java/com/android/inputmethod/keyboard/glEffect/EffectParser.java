package com.android.inputmethod.keyboard.glEffect;

import android.text.TextUtils;

import com.android.inputmethod.keyboard.glEffect.element.EffectTrigger;
import com.cmcm.gl.engine.math.PaintState;

/**
 * Turns theme strings into gravity flags, touch triggers and color arrays.
 */
public class EffectParser {
    /**
     * Pipe-separated and case-insensitive, with spaces removed. The values match
     * android.view.Gravity. Unknown tokens are ignored, and null or empty input gives 0. Example:
     * "left | top" gives 3|0x30 = 0x33. Flags are ORed, so "LEFT|RIGHT" gives 7.
     */
    public static int parseGravity(String str) {
        int i = 0;
        if (!TextUtils.isEmpty(str)) {
            String[] split = str.split("\\|");
            for (int i2 = 0; i2 < split.length; i2++) {
                switch (split[i2].toUpperCase().replace(" ", "")) {
                    case "CENTER_VERTICAL":
                        i |= 0x10;
                        break;
                    case "CENTER_HORIZONTAL":
                        i |= 1;
                        break;
                    case "LEFT":
                        i |= 3;
                        break;
                    case "RIGHT":
                        i |= 5;
                        break;
                    case "TOP":
                        i |= 0x30;
                        break;
                    case "BOTTOM":
                        i |= 0x50;
                        break;
                    default:
                        break;
                }
            }
        }
        return i;
    }

    /**
     * Matches substrings, so any string containing the action name sets its bit. DOWN is 1, MOVE
     * 2, UP 4. For example "ACTION_DOWN|ACTION_UP" gives 5. Empty input returns a trigger with no
     * actions and no source set.
     */
    public static EffectTrigger createTrigger(String str, String str2) {
        EffectTrigger effectTrigger = new EffectTrigger();
        if (TextUtils.isEmpty(str)) {
            return effectTrigger;
        }
        if (str.contains("ACTION_DOWN")) {
            effectTrigger.flags |= 1;
        }
        if (str.contains("ACTION_MOVE")) {
            effectTrigger.flags |= 2;
        }
        if (str.contains("ACTION_UP")) {
            effectTrigger.flags |= 4;
        }
        effectTrigger.parse(str2);
        return effectTrigger;
    }

    /**
     * Each color becomes four floats in r, g, b, a order, so 2 colors give 8 floats. Null input
     * returns null.
     */
    public static float[] toVertexArray(int[] iArr) {
        PaintState paintState = new PaintState();
        if (iArr == null) {
            return null;
        }
        float[] fArr = new float[(iArr.length * 4)];
        for (int i = 0; i < iArr.length; i++) {
            paintState.setColor(iArr[i]);
            int i2 = i * 4;
            fArr[i2 + 0] = paintState.r;
            fArr[i2 + 1] = paintState.g;
            fArr[i2 + 2] = paintState.b;
            fArr[i2 + 3] = paintState.a;
        }
        return fArr;
    }
}
