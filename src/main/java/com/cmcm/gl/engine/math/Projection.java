/*
 * Keeps one static orthographic matrix for the window; setSize rebuilds it and hands it to
 * MatrixState, which copies it into the shared projection and recomputes the inverse.
 */
package com.cmcm.gl.engine.math;

import android.opengl.Matrix;

import com.cmcm.gl.engine.matrix.MatrixState;

/**
 * The projection of the GL window: pixels with x to the right and y up from the top-left corner
 * (so the screen spans y 0 to -height) onto normalised device coordinates.
 */
public class Projection {
    public static final float[] matrix = new float[16];

    static {
        Matrix.setIdentityM(matrix, 0);
    }

    /**
     * Rebuilds the matrix, then passes MatrixState.alpha * 255 to applyMatrix, which divides by
     * 255 again, so the alpha stays as it was.
     */
    public static void setSize(int width, int height) {
        ortho(matrix, width, height);
        // the 3-D objects and the scene camera are projected with it too
        MatrixState.applyMatrix(matrix, MatrixState.alpha * 255f);
    }

    /** Writes this projection for a width x height target into {@code m}. */
    public static void ortho(float[] m, int width, int height) {
        // Depth is the longer side, so z from -depth to depth fits: a 1080 x 1920 target keeps z
        // in -1920..1920.
        float depth = Math.max(width, height);
        Matrix.orthoM(m, 0, 0, width, -height, 0, -depth, depth);
    }
}
