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

    public static void setSize(int width, int height) {
        float depth = Math.max(width, height);
        Matrix.orthoM(matrix, 0, 0, width, -height, 0, -depth, depth);
        // the 3-D objects and the scene camera are projected with it too
        MatrixState.applyMatrix(matrix, MatrixState.alpha * 255f);
    }
}
