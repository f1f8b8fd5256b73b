package com.lantavel.common.utils;

import android.content.Context;

/**
 * The process-wide application context, filled once by the launcher activity.
 */
public class AppContext {
    private static final AppContext instance = new AppContext();
    private Context context;

    public static AppContext getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        return context.getPackageName();
    }
}
