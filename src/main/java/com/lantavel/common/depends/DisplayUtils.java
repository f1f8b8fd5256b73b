package com.lantavel.common.depends;

import android.content.res.Resources;

public class DisplayUtils {
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
