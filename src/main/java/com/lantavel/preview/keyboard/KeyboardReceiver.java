/*
 * A broadcast receiver with an empty onReceive; received intents have no effect.
 */
package com.lantavel.preview.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KeyboardReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
