/*
 * Stand-in for the GL UI toolkit's linear layout, which no registry serves: lines its children up
 * in a row or a column as Android's LinearLayout does (no weights or gravity).
 */
package com.cmcm.gl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cmcm.gl.view.GLView;
import com.cmcm.gl.view.GLViewGroup;

public class GLLinearLayout extends GLViewGroup {

    private int orientation = LinearLayout.HORIZONTAL;

    public GLLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** LinearLayout.HORIZONTAL or LinearLayout.VERTICAL. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return orientation == LinearLayout.HORIZONTAL
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LinearLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = {widthMeasureSpec, heightMeasureSpec};
        int along = orientation == LinearLayout.VERTICAL ? 1 : 0, across = 1 - along;
        int[] extent = new int[2];
        // Every child is measured and stacked whatever its visibility, whereas Android's
        // LinearLayout skips GONE children in both measuring and layout.
        for (int i = 0; i < getChildCount(); i++) {
            GLView child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            int[] childSpecs = new int[2];
            for (int axis = 0; axis < 2; axis++) {
                int used = padding(axis, false) + padding(axis, true)
                        + margin(params, axis, false) + margin(params, axis, true)
                        + (axis == along ? extent[along] : 0);
                // A match_parent child across the axis is not measured again once a wrapped
                // parent's size is known, as Android's LinearLayout does.
                childSpecs[axis] = ViewGroup.getChildMeasureSpec(specs[axis], used, size(params, axis));
            }
            child.measure(childSpecs[0], childSpecs[1]);
            int[] taken = {child.getMeasuredWidth(), child.getMeasuredHeight()};
            extent[along] += taken[along] + margin(params, along, false) + margin(params, along, true);
            extent[across] = Math.max(extent[across],
                    taken[across] + margin(params, across, false) + margin(params, across, true));
        }
        setMeasuredDimension(
                View.resolveSize(extent[0] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                View.resolveSize(extent[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int along = orientation == LinearLayout.VERTICAL ? 1 : 0;
        int next = padding(along, false);
        for (int i = 0; i < getChildCount(); i++) {
            GLView child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            int[] start = {getPaddingLeft() + margin(params, 0, false), getPaddingTop() + margin(params, 1, false)};
            start[along] = next + margin(params, along, false);
            child.layout(start[0], start[1],
                    start[0] + child.getMeasuredWidth(), start[1] + child.getMeasuredHeight());
            next = start[along] + (along == 0 ? child.getMeasuredWidth() : child.getMeasuredHeight())
                    + margin(params, along, true);
        }
    }
}
