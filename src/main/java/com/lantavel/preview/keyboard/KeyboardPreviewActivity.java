package com.lantavel.preview.keyboard;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.lantavel.common.utils.AppContext;
import com.lantavel.preview.KeyboardThemePreview;

/**
 * The launcher screen: fills the application context, then shows the live themed keyboard
 * preview as its content; the preview's effects pause while the screen is hidden.
 */
public class KeyboardPreviewActivity extends Activity {
    private KeyboardThemePreview preview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.getInstance().init(this);
        FrameLayout content = new FrameLayout(this);
        setContentView(content);
        preview = new KeyboardThemePreview(this);
        preview.attachTo(content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        preview.setShown(true);
    }

    @Override
    protected void onPause() {
        preview.setShown(false);
        super.onPause();
    }
}
