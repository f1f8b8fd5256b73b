/*
 * Stand-in for the GL UI toolkit's view group, which no registry serves: the base of GLRelativeLayout
 * and GLLinearLayout, holding children and dispatching touches to them as Android's ViewGroup does.
 */
package com.cmcm.gl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.cmcm.gl.engine.render.RenderState;

import java.util.ArrayList;

/**
 * Keeps children in the order they were added, which is also the draw order, so the last one added
 * is on top and is the first offered a down. addView refuses a child that already has a parent and
 * then asks for a layout. Each event is shifted into the child's coordinates for the call and
 * shifted back afterwards. A gesture stays with its child until up or cancel.
 */
public abstract class GLViewGroup extends GLView {

    private final ArrayList<GLView> children = new ArrayList<>();
    private GLView touchTarget;

    public GLViewGroup(Context context) {
        super(context);
    }

    public GLViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Layout params for a child added without any. */
    protected abstract ViewGroup.LayoutParams generateDefaultLayoutParams();

    /** Layout params read from a child's layout_* attributes in layout XML. */
    protected abstract ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs);

    public void addView(GLView child) {
        addView(child, child.layoutParams != null ? child.layoutParams : generateDefaultLayoutParams());
    }

    void addView(GLView child, ViewGroup.LayoutParams params) {
        if (child.parent != null) {
            throw new IllegalStateException("The specified child already has a parent.");
        }
        child.parent = this;
        child.layoutParams = params;
        children.add(child);
        requestLayout();
    }

    public int getChildCount() {
        return children.size();
    }

    public GLView getChildAt(int index) {
        return children.get(index);
    }

    @Override
    public GLView findViewById(int id) {
        GLView found = super.findViewById(id);
        for (int i = 0; found == null && i < children.size(); i++) {
            found = children.get(i).findViewById(id);
        }
        return found;
    }

    /**
     * A down goes to the topmost child under it that takes it; the rest of the gesture follows it
     * there. Without such a child the group handles the touch itself.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchTarget = null;
            float x = event.getX(), y = event.getY();
            for (int i = children.size() - 1; i >= 0; i--) {
                GLView child = children.get(i);
                if (x >= child.left && x < child.right && y >= child.top && y < child.bottom
                        && dispatchToChild(child, event)) {
                    touchTarget = child;
                    return true;
                }
            }
        } else if (touchTarget != null) {
            GLView target = touchTarget;
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchTarget = null;
            }
            return dispatchToChild(target, event);
        }
        return super.dispatchTouchEvent(event);
    }

    private static boolean dispatchToChild(GLView child, MotionEvent event) {
        event.offsetLocation(-child.left, -child.top);
        try {
            return child.dispatchTouchEvent(event);
        } finally {
            event.offsetLocation(child.left, child.top);
        }
    }

    @Override
    void dispatchDraw(RenderState state) {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).draw(state);
        }
    }

    /** A layout_width (axis 0) or layout_height (axis 1). */
    protected static int size(ViewGroup.LayoutParams params, int axis) {
        return axis == 0 ? params.width : params.height;
    }

    /** The left or top margin (before) and the right or bottom one (after) along an axis. */
    protected static int margin(ViewGroup.LayoutParams params, int axis, boolean after) {
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return 0;
        }
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
        return axis == 0 ? (after ? margins.rightMargin : margins.leftMargin)
                : (after ? margins.bottomMargin : margins.topMargin);
    }

    protected int padding(int axis, boolean after) {
        return axis == 0 ? (after ? getPaddingRight() : getPaddingLeft())
                : (after ? getPaddingBottom() : getPaddingTop());
    }
}
