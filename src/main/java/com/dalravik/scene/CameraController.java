/*
 * Holds a look-at camera (eye, target, up) that scripts read and move through execute, in pixels
 * or in dp. Every setter only marks the view dirty. updateViewMatrix, called later, rebuilds the
 * view and the projection-times-view matrices, but only when the stored eye or target differs from
 * the engine camera. drawWithAlpha then uses that result: it swaps the engine's view-projection
 * out of a given matrix, or out of the shared MatrixState.mvpMatrix, and puts this camera's in. So
 * within a frame, setters must run first, then updateViewMatrix, then drawing.
 */
package com.dalravik.scene;

import android.opengl.Matrix;

import com.cmcm.gl.engine.c3dengine.Engine3D;
import com.cmcm.gl.engine.math.Vector3;
import com.cmcm.gl.engine.matrix.MatrixState;
import com.elbelix.animation.DpConverter;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.PathDataParser;

public class CameraController implements PathDataParser {

	/**
	 * Becomes true only when updateViewMatrix rebuilds the matrices. It is cleared at the start of
	 * the next dirty update, so it stays true through the frames in between.
	 */
	private boolean matrixChanged = false;

	private float[] viewMatrix = new float[16];

	private float[] mvpMatrix = new float[16];

	/**
	 * The default eye sits 2000 units along +Z, looking at the origin with +Y up. These three
	 * vectors are the only inputs to the look-at matrix.
	 */
	private Vector3 eye = new Vector3(0f, 0f, 2000f); 
	private Vector3 target = new Vector3(0f, 0f, 0f);
	private Vector3 up = new Vector3(0f, 1f, 0f);

	/**
	 * Every setter sets this flag and updateViewMatrix consumes it. Several setter calls in one
	 * frame therefore lead to a single rebuild.
	 */
	private boolean viewDirty = false;

	/**
	 * These scratch buffers are reused on every draw. resultMatrix can be passed on to
	 * MatrixState.applyMatrix, so its contents are overwritten by the next draw.
	 */
	private float[] tempMatrix = new float[16]; 

	private float[] resultMatrix = new float[16];

	private int frameCounter = 0;

	@Override
	public ParameterObject execute(String fn,ParameterObject... params) 
	{
		// Each set branch reads params[0], so at least one parameter is required. Set branches
		// fall through to the final return null.
		float value;
		if("setCameraX".equals(fn)) { value = params[0].mFValue; setEyeX(value); }
		else if("setCameraY".equals(fn)) { value = params[0].mFValue; setEyeY(value); }
		else if("setCameraZ".equals(fn)) { value= params[0].mFValue; setEyeZ(value); }
		else if("setRotationCameraX".equals(fn)) { value = params[0].mFValue; setEyeX(value); }
		else if("setRotationCameraY".equals(fn)) { value = params[0].mFValue; setEyeY(value); }
		else if("setRotationCameraZ".equals(fn)) { value = params[0].mFValue; setEyeZ(value); }
		else if("setCameraTargetX".equals(fn)) { value = params[0].mFValue; setTargetX(value); }
		else if("setCameraTargetY".equals(fn)) { value = params[0].mFValue; setTargetY(value); }
		else if("setCameraTargetZ".equals(fn)) { value = params[0].mFValue; setTargetZ(value); }
		else if ("getCameraX".equals(fn)) return new ParameterObject(getEyeX());
		else if ("getCameraY".equals(fn)) return new ParameterObject(getEyeY());
		else if ("getCameraZ".equals(fn)) return new ParameterObject(getEyeZ());
		else if ("getCameraTargetX".equals(fn)) return new ParameterObject(getTargetX());
		else if ("getCameraTargetY".equals(fn)) return new ParameterObject(getTargetY());
		else if ("getCameraTargetZ".equals(fn)) return new ParameterObject(getTargetZ());
		// === DP-based aliases ===
		else if ("setCameraDpX".equals(fn)) { value = DpConverter.toPx(params[0].mFValue); setEyeX(value); }
		else if ("setCameraDpY".equals(fn)) { value = DpConverter.toPx(params[0].mFValue); setEyeY(value); }
		else if ("setCameraDpZ".equals(fn)) { value = DpConverter.toPx(params[0].mFValue); setEyeZ(value); }
		else if ("setCameraTargetDpX".equals(fn)) { value = DpConverter.toPx(params[0].mFValue); setTargetX(value); }
		else if ("setCameraTargetDpY".equals(fn)) { value = DpConverter.toPx(params[0].mFValue); setTargetY(value); }
		else if ("setCameraTargetDpZ".equals(fn)) { value = DpConverter.toPx(params[0].mFValue); setTargetZ(value); }
		else if ("getCameraDpX".equals(fn)) return new ParameterObject(DpConverter.toDp(getEyeX()));
		else if ("getCameraDpY".equals(fn)) return new ParameterObject(DpConverter.toDp(getEyeY()));
		else if ("getCameraDpZ".equals(fn)) return new ParameterObject(DpConverter.toDp(getEyeZ()));
		else if ("getCameraTargetDpX".equals(fn)) return new ParameterObject(DpConverter.toDp(getTargetX()));
		else if ("getCameraTargetDpY".equals(fn)) return new ParameterObject(DpConverter.toDp(getTargetY()));
		else if ("getCameraTargetDpZ".equals(fn)) return new ParameterObject(DpConverter.toDp(getTargetZ()));

		// Reached by every setter and by any unrecognised name.
		return null;
	}

	public boolean isMatrixChanged() { return matrixChanged; }

	public void updateViewMatrix() 
	{
		// With no setter called since the last update, nothing changes here, and matrixChanged
		// keeps its previous value.
		if (viewDirty) 
		{
			matrixChanged = false;
			viewDirty = false;

			Vector3 currentEye = Engine3D.getInstance().getCamera().getPosition();
			Vector3 currentTarget = Engine3D.getInstance().getCamera().getTarget();

			// If the engine camera already has this eye and target, the matrices are left as they
			// are and matrixChanged stays false. Drawing then passes matrices through unchanged.
			boolean same = currentEye.isEqual(eye) && currentTarget.isEqual(target);

			if (!same)
			{
				Matrix.setLookAtM(
						viewMatrix, 0,
						eye.x, eye.y, eye.z,
						target.x, target.y, target.z,
						up.x, up.y, up.z
				);

				// android.opengl.Matrix uses column-major order, so this yields projection × view,
				// applied to the view first.
				Matrix.multiplyMM(mvpMatrix, 0, MatrixState.projectionMatrix, 0, viewMatrix, 0);
				matrixChanged = true;
			}
		}
	}

	public float getTargetZ() { return target.z; } 
	public void setTargetZ(float z) { target.z = z; viewDirty = true; }
	public float getEyeZ() { return eye.z; } 
	public void setEyeZ(float z) { eye.z = z; viewDirty = true; }

	public float getTargetY() { return target.y; } 
	public void setTargetY(float y) { target.y = y; viewDirty = true; }
	public float getEyeX() { return eye.x; } 
	
	public void setEyeX(float x) { eye.x = x; viewDirty = true; }

	public void draw(float[] vMatrix) 
	{
		// Forwards with an alpha of 255.
		drawWithAlpha(vMatrix, 255f);
	}

	public void drawWithAlpha(float[] vMatrix, float alpha) 
	{
		// A non-null vMatrix is corrected in a local copy and applied with the given alpha. A null
		// one makes the method rewrite MatrixState.mvpMatrix in place, and alpha is not used.
		if (vMatrix != null) 
		{
			if (isMatrixChanged()) 
			{
				// Multiplying by inverseViewProjectionMatrix cancels the engine's view-projection
				// from vMatrix, and mvpMatrix then applies this camera's instead. This depends on
				// updateViewMatrix having run earlier in the frame.
				Matrix.multiplyMM(tempMatrix, 0, MatrixState.inverseViewProjectionMatrix, 0, vMatrix, 0);
				Matrix.multiplyMM(resultMatrix, 0, getMvpMatrix(), 0, tempMatrix, 0);
				vMatrix = resultMatrix;
			}
			MatrixState.applyMatrix(vMatrix, alpha);
		} 
		else 
		{
			if (isMatrixChanged()) 
			{
				Matrix.multiplyMM(tempMatrix, 0, MatrixState.inverseViewProjectionMatrix, 0, MatrixState.mvpMatrix, 0);
				Matrix.multiplyMM(resultMatrix, 0, getMvpMatrix(), 0, tempMatrix, 0);
				// Copies all 16 floats back, so later drawing that reads MatrixState.mvpMatrix
				// sees this camera.
				System.arraycopy(resultMatrix, 0, MatrixState.mvpMatrix, 0, 16);
			}
		}
	}

	public float[] getMvpMatrix() { return mvpMatrix; }

	public float getTargetX() { return target.x; }
	
	public void setTargetX(float x) { target.x = x; viewDirty = true; } 
	public float getEyeY() { return eye.y; } 
	public void setEyeY(float y) { eye.y = y; viewDirty = true; } 

}
