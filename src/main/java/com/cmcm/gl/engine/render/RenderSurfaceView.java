/*
 * Hosts the engine's GL surface and forwards Android view events to the GlEngine's view root. It
 * passes on the window token at attach and detach, the frame size on resize, and touch events to
 * the root GLView. The constructor fixes the EGL config and pixel format before any surface
 * exists.
 */
package com.cmcm.gl.engine.render;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.cmcm.gl.engine.GlEngine;
import com.cmcm.gl.engine.c3dengine.EngineSurfaceView;
import com.cmcm.gl.log.Logger;
import com.cmcm.gl.view.GLView;

public class RenderSurfaceView extends EngineSurfaceView {

    GlEngine renderer;
    /**
     * Static, so each instance overwrites the last touch position.
     */
    public static float touchX, touchY;
    private boolean surfaceReady = false;

    public RenderSurfaceView(final Context context, GlEngine renderer, boolean requestTranslucent) {
        super(context);

        setEGLContextClientVersion(2);
        // The config request and the holder format are chosen together. The translucent branch
        // pairs four 8 values with TRANSLUCENT, and the other branch pairs 5, 6, 5 and 0 with
        // RGB_565.
        if (requestTranslucent) {
            super.chooseEglConfig(8, 8, 8, 8, 16, 8);
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        } else {
            super.chooseEglConfig(5, 6, 5, 0, 16, 8);
            getHolder().setFormat(PixelFormat.RGB_565);
        }

        this.renderer = renderer;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The token is filled in only when a host view exists and no token is set yet, so an
        // existing token is kept.
        if (renderer.getHostView() != null && renderer.getViewRoot().getAttachInfo().mWindowToken == null) {
            renderer.getViewRoot().getAttachInfo().mWindowToken = getWindowToken();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The token is cleared on detach whether or not this view set it.
        renderer.getViewRoot().getAttachInfo().mWindowToken = null;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        renderer.getViewRoot().onWinFrameSizeChange(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();

        // With no root view the event is reported as unhandled.
        GLView glView = renderer.getViewRoot().getView();
        if (glView != null) {
            return glView.dispatchTouchEvent(event);
        }

        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d(
                "GLRenderView",
                "surfaceCreated:" + holder);
        surfaceReady = true;
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        Logger.d(
                "GLRenderView",
                "surfaceDestroyed:" + holder);
        super.surfaceDestroyed(holder);
    }
}
