/*
 * Stand-in for the GL UI toolkit's image view, which no registry serves: shows a drawable scaled
 * as Android's ImageView does for the scale types the project uses.
 */
package com.cmcm.gl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cmcm.gl.view.GLES20RecordingCanvas;
import com.cmcm.gl.view.GLView;

public class GLImageView extends GLView {

    /**
     * Android's ImageView.ScaleType also has CENTER, CENTER_CROP, CENTER_INSIDE, FIT_START and
     * FIT_END, but only these three exist here.
     */
    public enum ScaleType { MATRIX, FIT_XY, FIT_CENTER }

    private Drawable drawable;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private final Matrix imageMatrix = new Matrix();

    public GLImageView(Context context) {
        super(context);
    }

    /** 0 clears the image. */
    public void setImageResource(int resId) {
        drawable = resId == 0 ? null : getContext().getDrawable(resId);
        requestLayout();
        invalidate();
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        invalidate();
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    /** Used with ScaleType.MATRIX. */
    public void setImageMatrix(Matrix matrix) {
        imageMatrix.set(matrix);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unlike Android's ImageView, this size never takes adjustViewBounds, maxWidth or
        // maxHeight into account.
        int width = drawable == null ? 0 : Math.max(1, drawable.getIntrinsicWidth());
        int height = drawable == null ? 0 : Math.max(1, drawable.getIntrinsicHeight());
        setMeasuredDimension(
                View.resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                View.resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int intrinsicWidth = drawable.getIntrinsicWidth(), intrinsicHeight = drawable.getIntrinsicHeight();
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (scaleType == ScaleType.FIT_XY || intrinsicWidth <= 0 || intrinsicHeight <= 0) {
            drawable.setBounds(0, 0, width, height);
        } else {
            drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            Matrix matrix = imageMatrix;
            if (scaleType == ScaleType.FIT_CENTER) {
                matrix = new Matrix();
                matrix.setRectToRect(new RectF(0, 0, intrinsicWidth, intrinsicHeight),
                        new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
            }
            canvas.concat(matrix);
        }
        ((GLES20RecordingCanvas) canvas).drawDrawable(drawable);
        canvas.restore();
    }
}
