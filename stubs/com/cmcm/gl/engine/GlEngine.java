/*
 * Stand-in for the GL UI toolkit's engine, which no registry serves: hosts a tree of GL views
 * inside one Android surface view, lays the tree out at the surface's size and draws it each frame.
 */
package com.cmcm.gl.engine;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;

import com.cmcm.gl.engine.c3dengine.GLEngine;
import com.cmcm.gl.engine.c3dengine.display.DisplayInfo;
import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;
import com.cmcm.gl.engine.render.RenderLayer;
import com.cmcm.gl.engine.render.RenderSurfaceView;
import com.cmcm.gl.view.GLView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlEngine implements GLSurfaceView.Renderer {

    /** The GL tree's window: its content view, size and the window token lent by the host view. */
    public static final class ViewRoot {

        public static final class AttachInfo {
            public IBinder mWindowToken;
        }

        private final AttachInfo attachInfo = new AttachInfo();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private GLView view;
        private int width, height;
        private boolean layoutScheduled;

        public AttachInfo getAttachInfo() {
            return attachInfo;
        }

        public GLView getView() {
            return view;
        }

        /** Measures and lays out the content at the window's new size. */
        public void onWinFrameSizeChange(int width, int height) {
            this.width = width;
            this.height = height;
            performLayout();
        }

        /** Lays the content out again on the main looper, once however many views ask. */
        public void requestLayout() {
            if (!layoutScheduled) {
                layoutScheduled = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        performLayout();
                    }
                });
            }
        }

        private void performLayout() {
            layoutScheduled = false;
            if (view != null) {
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
        }
    }

    private static GlEngine instance;

    private final ViewRoot viewRoot = new ViewRoot();
    private final RenderSurfaceView surfaceView;

    private GlEngine(Context context, boolean translucent) {
        surfaceView = new RenderSurfaceView(context, this, translucent);
        surfaceView.setRenderer(this);
    }

    /** Makes the engine, the current instance, with its surface view (translucent or RGB 565). */
    public static GlEngine create(Context context, boolean translucent) {
        instance = new GlEngine(context, translucent);
        return instance;
    }

    public static GlEngine getInstance() {
        return instance;
    }

    /** The Android view to add to a layout. */
    public View getRootView() {
        return surfaceView;
    }

    /** The Android view the GL tree lives in. */
    public View getHostView() {
        return surfaceView;
    }

    public RenderSurfaceView getSurface() {
        return surfaceView;
    }

    public ViewRoot getViewRoot() {
        return viewRoot;
    }

    public void setContentView(GLView view) {
        viewRoot.view = view;
        viewRoot.requestLayout();
    }

    public void requestRender() {
        surfaceView.requestRender();
    }

    /** Layer textures and bitmaps hold premultiplied colour. */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        SceneConstants.setScreenSize(width, height);
    }

    /** Runs the GL tasks that are due, then draws the content tree. */
    @Override
    public void onDrawFrame(GL10 gl) {
        GLEngine.getInstance().runFrame();
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLView view = viewRoot.view;
        if (view != null) {
            view.draw(RenderLayer.createViewportState(DisplayInfo.windowWidth, DisplayInfo.windowHeight));
        }
    }
}
