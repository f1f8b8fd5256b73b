/*
 * Hosts a GlEffectManager's drawing and touch handling in a GLView. Nothing is drawn and touches
 * are declined until attach supplies a manager. Attach also resumes the manager's layers and
 * requests a redraw, and reset forwards to resetLayers. Each onDraw paints the background overlay
 * first and the core layer over it.
 */
package com.android.inputmethod.keyboard.glEffect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.inputmethod.keyboard.glEffect.GlEffectManager;
import com.cmcm.gl.view.GLView;

/**
 * The GL view the theme's effects show in: each frame it draws the manager's background overlay
 * and its core layer (the keyboard view hands its keys to the key renderer), and it hands the
 * manager its touches.
 */
public class EffectView extends GLView {
    private GlEffectManager manager;

    public EffectView(Context context) {
        super(context);
    }

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EffectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    /** The manager's effects show in this view from now on, so its layers resume. */
    public void attach(GlEffectManager manager) {
        this.manager = manager;
        manager.resumeLayers();
        invalidate();
    }

    /** Restarts the effects of every layer. */
    public void reset() {
        if (manager != null) {
            manager.resetLayers();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (manager != null) {
            manager.drawBackground(canvas);
            manager.drawCoreLayer(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (manager == null) {
            return false;
        }
        // Returning true claims the whole gesture, so the later move and up events of the same
        // touch also reach the manager; without a manager, false lets them go to the views
        // underneath.
        manager.onTouchEvent(event, false);
        return true;
    }
}
