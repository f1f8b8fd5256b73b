/*
 * Forwards messages to android.util.Log at debug level.
 */
package com.cmcm.gl.log;

import android.util.Log;

public class Logger {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
