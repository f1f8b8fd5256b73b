/*
 * Stand-in for the GL UI toolkit's view, which no registry serves: a view of a tree that the GL
 * engine draws inside one Android surface view, measured, laid out and touched as Android's views
 * are.
 */
package com.cmcm.gl.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.gl.engine.GlEngine;
import com.cmcm.gl.engine.render.EffectNode;
import com.cmcm.gl.engine.render.RenderState;
import com.cmcm.gl.engine.render.SpriteRenderer;

import java.util.ArrayList;

/**
 * Keeps an Android-style view's padding, measured size, bounds, scale, background and layer type,
 * and draws it on the GL thread through an EffectNode and canvas made at its first frame. Content
 * setters only mark the view through invalidate, so draw records the background and onDraw again
 * at the next frame. Size setters call requestLayout, which climbs the parents to the engine's
 * view root. A parent calls measure and then layout, which stores the bounds, runs onLayout and
 * tells the listeners. draw sets the y-up local matrix from the bounds and the scale about the
 * centre, then passes the children on inside the layer or after node.draw.
 */
public class GLView {

    public interface OnLayoutChangeListener {
        void onLayoutChange(GLView v, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom);
    }

    private final Context context;
    int id = View.NO_ID;
    GLViewGroup parent;
    ViewGroup.LayoutParams layoutParams;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private int measuredWidth, measuredHeight;
    int left, top, right, bottom;
    float scaleX = 1f, scaleY = 1f;
    Drawable background;
    int layerType = View.LAYER_TYPE_NONE;
    private ArrayList<OnLayoutChangeListener> layoutListeners;
    private EffectNode node;
    private GLES20RecordingCanvas canvas;
    private boolean invalidated = true;

    public GLView(Context context) {
        this(context, null, 0);
    }

    public GLView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLView(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
    }

    public int getId() {
        return id;
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public GLViewGroup getParent() {
        return parent;
    }

    public ViewGroup.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public void setLayoutParams(ViewGroup.LayoutParams params) {
        layoutParams = params;
        requestLayout();
    }

    /**
     * Unlike Android's View, which returns null for View.NO_ID, this stub returns a view that has
     * no id when it is asked for NO_ID.
     */
    public GLView findViewById(int id) {
        return id == this.id ? this : null;
    }

    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        requestLayout();
        invalidate();
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setBackground(Drawable background) {
        this.background = background;
        invalidate();
    }

    /** The view is recorded again at the next frame, as Android's invalidate asks. */
    public void invalidate() {
        invalidated = true;
    }

    /** The view's top-left in the GL tree's window. */
    public void getLocationInWindow(int[] location) {
        location[0] = location[1] = 0;
        for (GLView view = this; view != null; view = view.parent) {
            location[0] += view.left;
            location[1] += view.top;
        }
    }

    public void setBackgroundColor(int color) {
        setBackground(new ColorDrawable(color));
    }

    public void setBackgroundResource(int resId) {
        setBackground(resId == 0 ? null : context.getDrawable(resId));
    }

    /** View.LAYER_TYPE_HARDWARE draws the view through an offscreen layer. */
    public void setLayerType(int layerType, Paint paint) {
        this.layerType = layerType;
        invalidate();
    }

    /** The feedback comes from the Android view that hosts the GL tree. */
    public boolean performHapticFeedback(int feedbackConstant, int flags) {
        GlEngine engine = GlEngine.getInstance();
        return engine != null && engine.getHostView().performHapticFeedback(feedbackConstant, flags);
    }

    public void addOnLayoutChangeListener(OnLayoutChangeListener listener) {
        if (layoutListeners == null) {
            layoutListeners = new ArrayList<>();
        }
        layoutListeners.add(listener);
    }

    public void removeOnLayoutChangeListener(OnLayoutChangeListener listener) {
        if (layoutListeners != null) {
            layoutListeners.remove(listener);
        }
    }

    /** Asks for a new measure and layout of the tree, as Android's requestLayout does. */
    public void requestLayout() {
        if (parent != null) {
            parent.requestLayout();
        } else if (GlEngine.getInstance() != null && GlEngine.getInstance().getViewRoot().getView() == this) {
            GlEngine.getInstance().getViewRoot().requestLayout();
        }
    }

    public final void measure(int widthMeasureSpec, int heightMeasureSpec) {
        onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minWidth = background == null ? 0 : background.getMinimumWidth();
        int minHeight = background == null ? 0 : background.getMinimumHeight();
        setMeasuredDimension(View.getDefaultSize(minWidth, widthMeasureSpec),
                View.getDefaultSize(minHeight, heightMeasureSpec));
    }

    protected final void setMeasuredDimension(int measuredWidth, int measuredHeight) {
        this.measuredWidth = measuredWidth;
        this.measuredHeight = measuredHeight;
    }

    /**
     * Places the view in its parent. As on Android, the layout listeners hear of every layout
     * that follows a measure, which here is every layout.
     */
    public void layout(int l, int t, int r, int b) {
        int oldLeft = left, oldTop = top, oldRight = right, oldBottom = bottom;
        boolean changed = l != left || t != top || r != right || b != bottom;
        left = l;
        top = t;
        right = r;
        bottom = b;
        onLayout(changed, l, t, r, b);
        if (layoutListeners != null) {
            for (OnLayoutChangeListener listener : new ArrayList<>(layoutListeners)) {
                listener.onLayoutChange(this, l, t, r, b, oldLeft, oldTop, oldRight, oldBottom);
            }
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    protected void onFinishInflate() {
    }

    /**
     * One frame, on the GL thread: as on Android, records the view (background, then onDraw) into
     * its node's display list only when it was invalidated or its size changed; places it at its
     * bounds, scaled about its centre, draws the list under the parent's state, then the children
     * under this view's (inside its layer, when it has one).
     */
    public void draw(RenderState parentState) {
        int width = getWidth(), height = getHeight();
        if (node == null) {
            node = new EffectNode(width, height);
            canvas = new GLES20RecordingCanvas(node);
        }
        boolean record = invalidated || width != node.getDisplayList().getWidth()
                || height != node.getDisplayList().getHeight();
        RenderState state = node.state;
        state.renderMode = layerType;
        float[] local = state.localMatrix;
        android.opengl.Matrix.setIdentityM(local, 0);
        android.opengl.Matrix.translateM(local, 0, left + width / 2f, -top - height / 2f, 0);
        android.opengl.Matrix.scaleM(local, 0, scaleX, scaleY, 1);
        android.opengl.Matrix.translateM(local, 0, -width / 2f, height / 2f, 0);
        state.matrixDirty = true;
        if (record) {
            invalidated = false;
            canvas.begin(width, height);
            if (background != null) {
                background.setBounds(0, 0, width, height);
                canvas.drawDrawable(background);
            }
            onDraw(canvas);
        }
        boolean layered = SpriteRenderer.hasTransform(state);
        if (layered && record) {
            canvas.drawChildren(this);
        }
        if (node.draw(parentState) && !layered) {
            dispatchDraw(state);
        }
    }

    /** Draws the children under this view's state. */
    void dispatchDraw(RenderState state) {
    }

    /** Draws the view's content; the canvas is a GLES20RecordingCanvas. */
    protected void onDraw(Canvas canvas) {
    }

    /** The event is in this view's coordinates. */
    public boolean dispatchTouchEvent(MotionEvent event) {
        return onTouchEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
