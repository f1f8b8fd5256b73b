/*
 * Static density source. setResources changes which resources every later conversion uses, and
 * null falls back to the system's.
 */
package com.elbelix.animation;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Converts between dp and pixels with the display density of the resources that the theme scene
 * hands in (the system's until then).
 */
public class DpConverter {
    private static Resources resources;

    public static void setResources(Resources res) {
        resources = res;
    }

    private static DisplayMetrics metrics() {
        return (resources != null ? resources : Resources.getSystem()).getDisplayMetrics();
    }

    public static float toPx(float dp) {
        // dp times density, so at density 3.0, 16 dp is 48 px; toDp divides by the same factor.
        return dp * metrics().density;
    }

    public static float toDp(float px) {
        return px / metrics().density;
    }

    /** The longer side of the display, in pixels. */
    public static int getDisplayDimension() {
        // The larger side wins whatever the orientation, e.g. 1080x2340 gives 2340.
        return Math.max(metrics().widthPixels, metrics().heightPixels);
    }
}
