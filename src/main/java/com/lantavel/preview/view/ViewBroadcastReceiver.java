/*
 * A broadcast receiver with an empty onReceive; every received intent is ignored.
 */
package com.lantavel.preview.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ViewBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) 
    { 
        
    }
}
