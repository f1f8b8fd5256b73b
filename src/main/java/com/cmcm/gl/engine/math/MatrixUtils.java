/*
 * Keeps shared static matrices: a 32-slot model-matrix stack in one array, with modelOffset
 * pointing at the current slot, plus the projection and MVP arrays. translate, rotate and scale
 * change the current slot in place; push copies it into the next slot and pop drops back to the
 * previous one, so changes made between them are discarded.
 */
package com.cmcm.gl.engine.math;

import android.opengl.Matrix;

/**
 * The engine's matrices: projection, the model-matrix stack (the current matrix starts at
 * modelOffset in modelMatrix) and the MVP result that shaders take.
 */
public class MatrixUtils {
    private static final int STACK_DEPTH = 32;
    public static final float[] projectionMatrix = new float[16];
    public static final float[] mvpMatrix = new float[16];
    public static final float[] modelMatrix = new float[16 * STACK_DEPTH];
    public static int modelOffset = 0;

    static {
        Matrix.setIdentityM(projectionMatrix, 0);
        // Only the first slot starts as identity; deeper slots get their value from pushMatrix.
        Matrix.setIdentityM(modelMatrix, 0);
    }

    /** Saves the current model matrix; the copy becomes current. */
    public static void pushMatrix() {
        // Pushes and pops must pair, and at most 31 pushes fit: a copy into a 33rd slot runs off
        // the array.
        System.arraycopy(modelMatrix, modelOffset, modelMatrix, modelOffset + 16, 16);
        modelOffset += 16;
    }

    public static void popMatrix() {
        modelOffset -= 16;
    }

    /**
     * Matrix.translateM multiplies on the right, so a translation after a rotate moves along the
     * rotated axes.
     */
    public static void translate(float x, float y, float z) {
        Matrix.translateM(modelMatrix, modelOffset, x, y, z);
    }

    public static void translate(float[] matrix, float x, float y, float z) {
        Matrix.translateM(matrix, 0, x, y, z);
    }

    /** Rotates the current model matrix by an angle in degrees about the axis (x, y, z). */
    public static void rotate(float angle, float x, float y, float z) {
        // A zero angle would leave the matrix as it is, so the call is skipped.
        if (angle != 0) {
            Matrix.rotateM(modelMatrix, modelOffset, angle, x, y, z);
        }
    }

    public static void scale(float x, float y, float z) {
        Matrix.scaleM(modelMatrix, modelOffset, x, y, z);
    }
}
