package com.cmcm.gl.engine.c3dengine.physics.scene;

import android.text.TextUtils;

import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;

public class DimensionUtil {
    // Parses values like "12dp", "12px" or "12"; dp values are converted to pixels.
    public static float parseDimension(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0.0f;
        }
        // The suffix is found anywhere, but the last two characters are always cut, so "12dp"
        // gives 12 before conversion.
        if (str.indexOf("dp") != -1) {
            return SceneConstants.dpToPx(Float.valueOf(str.substring(0, str.length() - 2)));
        }
        if (str.indexOf("px") != -1) {
            return Float.valueOf(str.substring(0, str.length() - 2));
        }
        return Float.valueOf(str);
    }
}
