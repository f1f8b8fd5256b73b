/*
 * Stand-in for the GL UI toolkit's relative layout, which no registry serves: places its children
 * by the RelativeLayout rules that the project's layouts use (alignParentTop, alignParentBottom,
 * below), read from layout XML through Android's own RelativeLayout.LayoutParams. Horizontally
 * each child starts at the left padding.
 */
package com.cmcm.gl.widget;

import static android.widget.RelativeLayout.*;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.cmcm.gl.view.GLView;
import com.cmcm.gl.view.GLViewGroup;

public class GLRelativeLayout extends GLViewGroup {

    private static final int UNSET = Integer.MIN_VALUE;

    public static class LayoutParams extends android.widget.RelativeLayout.LayoutParams {
        /** The child's start and end per axis, worked out while measuring. */
        private final int[] start = new int[2], end = new int[2];
        private int pass;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    private final int[] available = new int[2];
    private int pass;

    public GLRelativeLayout(Context context) {
        super(context);
    }

    public GLRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = {widthMeasureSpec, heightMeasureSpec};
        for (int axis = 0; axis < 2; axis++) {
            available[axis] = MeasureSpec.getMode(specs[axis]) == MeasureSpec.UNSPECIFIED
                    ? -1 : MeasureSpec.getSize(specs[axis]);
        }
        pass++;
        // Every child is placed whatever its visibility, whereas Android's RelativeLayout leaves
        // GONE children out.
        for (int i = 0; i < getChildCount(); i++) {
            place(getChildAt(i));
        }
        int[] measured = new int[2];
        for (int axis = 0; axis < 2; axis++) {
            int extent = 0;
            for (int i = 0; i < getChildCount(); i++) {
                LayoutParams params = params(getChildAt(i));
                extent = Math.max(extent, params.end[axis]);
            }
            measured[axis] = View.resolveSize(extent + padding(axis, true), specs[axis]);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // A wrapped height is known only now: children at the bottom move to it.
            for (int i = 0; i < getChildCount(); i++) {
                LayoutParams params = params(getChildAt(i));
                if (params.getRules()[ALIGN_PARENT_BOTTOM] != 0) {
                    int length = params.end[1] - params.start[1];
                    params.end[1] = measured[1] - getPaddingBottom();
                    params.start[1] = params.end[1] - length;
                }
            }
        }
        setMeasuredDimension(measured[0], measured[1]);
    }

    /** Measures a child and works out its bounds, placing the siblings it refers to first. */
    private void place(GLView child) {
        LayoutParams params = params(child);
        // A sibling reached again through a BELOW cycle returns here with its bounds still UNSET,
        // where Android's RelativeLayout throws an IllegalStateException for circular
        // dependencies.
        if (params.pass == pass) {
            return;
        }
        params.pass = pass;
        int[] rules = params.getRules();
        // Margins are never read here, while Android's RelativeLayout adds them to each edge it
        // works out.
        params.start[0] = params.end[0] = params.start[1] = params.end[1] = UNSET;
        LayoutParams anchor = anchor(rules[BELOW]);
        if (anchor != null) {
            params.start[1] = anchor.end[1];
        }
        if (rules[ALIGN_PARENT_TOP] != 0) {
            params.start[1] = getPaddingTop();
        }
        if (rules[ALIGN_PARENT_BOTTOM] != 0 && available[1] >= 0) {
            params.end[1] = available[1] - getPaddingBottom();
        }
        child.measure(childSpec(params, 0), childSpec(params, 1));
        for (int axis = 0; axis < 2; axis++) {
            int length = axis == 0 ? child.getMeasuredWidth() : child.getMeasuredHeight();
            if (params.start[axis] == UNSET && params.end[axis] == UNSET) {
                params.start[axis] = padding(axis, false);
            }
            if (params.start[axis] == UNSET) {
                params.start[axis] = params.end[axis] - length;
            } else {
                params.end[axis] = params.start[axis] + length;
            }
        }
    }

    /** As RelativeLayout: bounds set on both sides, or match_parent, give an exact size. */
    private int childSpec(LayoutParams params, int axis) {
        int start = params.start[axis], end = params.end[axis], size = size(params, axis);
        if (available[axis] < 0) {
            if (start != UNSET && end != UNSET) {
                return MeasureSpec.makeMeasureSpec(Math.max(0, end - start), MeasureSpec.EXACTLY);
            }
            return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        int max = Math.max(0, (end != UNSET ? end : available[axis] - padding(axis, true))
                - (start != UNSET ? start : padding(axis, false)));
        if (start != UNSET && end != UNSET || size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
        }
        return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
    }

    private LayoutParams anchor(int id) {
        for (int i = 0; id != 0 && i < getChildCount(); i++) {
            GLView sibling = getChildAt(i);
            if (sibling.getId() == id) {
                place(sibling);
                return params(sibling);
            }
        }
        return null;
    }

    private static LayoutParams params(GLView child) {
        return (LayoutParams) child.getLayoutParams();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams params = params(getChildAt(i));
            getChildAt(i).layout(params.start[0], params.start[1], params.end[0], params.end[1]);
        }
    }
}
