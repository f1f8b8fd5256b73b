package com.lantavel.preview.keyboard;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.lantavel.common.utils.AppContext;
import com.lantavel.preview.KeyboardThemePreview;

/**
 * The launcher screen: fills the application context, then shows the live themed keyboard
 * preview as its content.
 */
public class KeyboardPreviewActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.getInstance().init(this);
        FrameLayout content = new FrameLayout(this);
        setContentView(content);
        new KeyboardThemePreview(this).attachTo(content);
    }
}
