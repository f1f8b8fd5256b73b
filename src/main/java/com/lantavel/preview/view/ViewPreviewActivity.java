/*
 * An activity that only performs the base onCreate and sets no content.
 */
package com.lantavel.preview.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class ViewPreviewActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
