/*
 * Holds the projection used for drawing objects together with its inverse; applyMatrix replaces
 * it, copying the new matrix in, inverting it and storing the alpha as 0..1.
 */
package com.cmcm.gl.engine.matrix;

import android.opengl.Matrix;

import com.cmcm.gl.engine.math.MatrixUtils;

/**
 * The view-projection that objects are drawn with (the engine's projection matrix, shared with
 * MatrixUtils), its inverse, the MVP result and the drawing alpha (0 to 1).
 */
public class MatrixState {
	/**
	 * The same array as MatrixUtils.projectionMatrix, so writes here change both.
	 */
	public static final float[] projectionMatrix = MatrixUtils.projectionMatrix;
	public static final float[] mvpMatrix = MatrixUtils.mvpMatrix;
	public static final float[] inverseViewProjectionMatrix = new float[16];
	public static float alpha = 1f;

	static {
		Matrix.invertM(inverseViewProjectionMatrix, 0, projectionMatrix, 0);
	}

	/** Draws from now on with the view-projection m and an alpha from 0 to 255. */
	public static void applyMatrix(float[] m, float alpha) {
		// Passing the shared array itself skips the copy; the inverse is recomputed either way.
		if (m != projectionMatrix) {
			System.arraycopy(m, 0, projectionMatrix, 0, 16);
		}
		Matrix.invertM(inverseViewProjectionMatrix, 0, projectionMatrix, 0);
		// Example: 255 becomes 1, and 128 about 0.502.
		MatrixState.alpha = alpha / 255f;
	}
}
