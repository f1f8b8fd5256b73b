/*
 * An effect view that sizes itself to its parent's measured width and height and turns the
 * inherited reset into a no-op.
 */
package com.lantavel.preview.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.inputmethod.keyboard.glEffect.view.EffectView;
import com.cmcm.gl.widget.GLRelativeLayout;

public class GLFakeBackgroundView extends EffectView
{
    public GLFakeBackgroundView(Context context) 
    {
        super(context);
    }

    public GLFakeBackgroundView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }

    public GLFakeBackgroundView(Context context, AttributeSet attrs,
            int defStyleAttr) 
    {
        super(context, attrs, defStyleAttr);
    }

    public GLFakeBackgroundView(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) 
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The empty body means reset calls leave the effect view's state unchanged.
     */
    @Override
    public void reset() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The base measure runs first, then its result is replaced with the parent's measured
        // size; the parent must be a non-null GLRelativeLayout, or this throws.
        GLRelativeLayout parent = (GLRelativeLayout) getParent();
        setMeasuredDimension(parent.getMeasuredWidth(),parent.getMeasuredHeight());
    }
}
