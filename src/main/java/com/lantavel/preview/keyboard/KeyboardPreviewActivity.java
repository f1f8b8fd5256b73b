package com.lantavel.preview.keyboard;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Only runs the base Activity creation; no content view is set.
 */
public class KeyboardPreviewActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
