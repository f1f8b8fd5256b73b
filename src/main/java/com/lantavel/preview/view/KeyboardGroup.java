/*
 * A relative layout holding the suggestion strip and the keyboard, sized from keyboard resource
 * dimensions rather than from its children alone. Each touch event first tells the current theme's
 * effect manager that a touch started, then dispatches normally. Measuring finds the strip child
 * by its id and adds its height to the padded keyboard height.
 */
package com.lantavel.preview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.inputmethod.keyboard.glEffect.GlEffectManager;
import com.android.inputmethod.keyboard.editor.KeyboardResourceUtils;
import com.android.inputmethod.theme.ThemeManager;
import com.android.inputmethod.theme.Theme;
import com.cmcm.gl.view.GLView;
import com.cmcm.gl.widget.GLRelativeLayout;
import com.lantavel.preview.R;

/**
 * Width is the keyboard width plus horizontal padding. Height is the suggestion strip height plus
 * getKeyboardHeightWithPadding.
 */
public class KeyboardGroup extends GLRelativeLayout {

    public KeyboardGroup(Context context) {
        super(context);
    }

    public KeyboardGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs for every event, including moves and releases, so startTouch is called once per event;
     * a missing theme or effect manager skips the call.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Theme theme = ThemeManager.getInstance().getTheme();
        if (theme != null) {
            GlEffectManager glEffectManager = theme.getEffectManager();
            if (glEffectManager != null) {
                glEffectManager.startTouch();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measure runs first so the children, the strip included, have measured heights
        // to read.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int myWidth = KeyboardResourceUtils.getKeyboardWidth(getContext().getResources())
                + getPaddingLeft() + getPaddingRight();

        // Stays 0 when no child has the strip id; only the first match counts.
        int stripHeight = 0;
        try {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                GLView childView = getChildAt(i);
                if (childView.getId() == R.id.suggestion_strip_view_group) {
                    stripHeight = childView.getMeasuredHeight();
                    break;
                }
            }
        } catch (Exception e) {
            // On any exception the base measurement stays as the final size.
            return;
        }
        // For example, a 40 px strip, a 250 px keyboard and 8 px top and bottom padding give 306.
        int myHeight = stripHeight + getKeyboardHeightWithPadding();
        setMeasuredDimension(myWidth, myHeight);
    }

    /**
     * Returns the keyboard height plus top and bottom padding.
     */
    public int getKeyboardHeightWithPadding() {
        return KeyboardResourceUtils.getKeyboardHeight(getContext().getResources()) + getPaddingTop() + getPaddingBottom();
    }
}
