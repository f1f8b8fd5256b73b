/*
 * Holds a pooled draw record's placement as public fields: a matrix that starts as identity,
 * position, size, colour, alpha and two screen rectangles; recycle and recycleTextures come from
 * RenderNodePool.
 */
package com.cmcm.gl.engine.node;

import android.graphics.RectF;
import android.opengl.Matrix;

/**
 * A draw record with a place on the layer: its matrix (translation at 12 and 13, y up), size,
 * alpha and the screen bounds the viewport cull computes.
 */
public abstract class RenderNode extends RenderNodePool {
    public final float[] matrix = new float[16];
    public float x;
    public float y;
    public float translateX;
    public float translateY;
    public float width;
    public float height;
    public int color;
    /**
     * Starts fully opaque; the other numbers start at zero.
     */
    public float baseAlpha = 1.0F;
    public float finalAlpha;
    public boolean intersects;
    public boolean needsReset;
    public final RectF bounds = new RectF();
    public final RectF savedBounds = new RectF();
    public Object parent;

    public RenderNode() {
        Matrix.setIdentityM(matrix, 0);
    }
}
