/*
 * Holds one 4x4 matrix, identity when made; RenderState.update copies it into the current
 * model-matrix slot.
 */
package com.cmcm.gl.engine.math.transform;

import android.opengl.Matrix;

/**
 * The 2-D transform a draw record was recorded with, as a 4x4 matrix.
 */
public class Transform {
    public final float[] matrix = new float[16];

    public Transform() {
        Matrix.setIdentityM(matrix, 0);
    }
}
