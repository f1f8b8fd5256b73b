/*
 * A service whose onBind returns null, so clients cannot bind to it.
 */
package com.lantavel.preview.view;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class ViewBackgroundService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
