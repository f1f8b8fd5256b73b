/*
 * Stand-in for the GL UI toolkit's engine, which no registry serves: hosts a tree of GL views
 * inside one Android surface view, lays the tree out at the surface's size and draws it each frame.
 */
package com.cmcm.gl.engine;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;

import com.cmcm.gl.view.GLView;

public class GlEngine {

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
                handler.post(this::performLayout);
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
    private View hostView;

    public static GlEngine getInstance() {
        return instance;
    }

    public ViewRoot getViewRoot() {
        return viewRoot;
    }

    public View getHostView() {
        return hostView;
    }

    public void setContentView(GLView view) {
        viewRoot.view = view;
        viewRoot.requestLayout();
    }
}
