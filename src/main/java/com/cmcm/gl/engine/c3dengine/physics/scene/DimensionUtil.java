/*
 * Converts a dimension string into a pixel value, applying the dp conversion from SceneConstants
 * when the string carries a dp suffix.
 */
package com.cmcm.gl.engine.c3dengine.physics.scene;

import android.text.TextUtils;

import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;

public class DimensionUtil {
    // Parses values like "12dp", "12px" or "12"; dp values are converted to pixels.
    public static float parseDimension(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0.0f;
        }
        // Each unit branch drops the last two characters, so the unit must end the string: "12dp"
        // parses 12 before conversion, while "12px" gives 12 as is.
        if (value.indexOf("dp") != -1) {
            return SceneConstants.dpToPx(Float.parseFloat(value.substring(0, value.length() - 2)));
        }
        if (value.indexOf("px") != -1) {
            return Float.parseFloat(value.substring(0, value.length() - 2));
        }
        return Float.parseFloat(value);
    }
}
