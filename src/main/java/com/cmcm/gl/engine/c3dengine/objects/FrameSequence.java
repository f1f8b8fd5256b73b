/*
 * Plays a list of 4x4 matrices as keyframes on top of the object's own transform, advancing one
 * frame per draw. Each draw builds the model matrix from position, rotation and scale, multiplies
 * the current frame onto it, and uploads projection times that result as the MVP uniform. It then
 * picks the next frame by play mode: hold the last frame, loop, or bounce. With no frames set, it
 * draws with the base transform.
 */
package com.cmcm.gl.engine.c3dengine.objects;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cmcm.gl.engine.math.MatrixUtils;

import java.util.ArrayList;

public class FrameSequence extends BaseScene {
	private ArrayList<float[]> frames;
	private int frameIndex = 0;
	private int playMode = 0;
	private boolean forward = true;
	
	public void reset() {
		frameIndex = 0;
	}
	
	public void setPlayMode(int playMode ) {
		this.playMode = playMode;
	}
	
	public void setFrames(ArrayList<float[]> frames) {
		this.frames = frames;
		frameIndex = 0;
	}
	
	private float[] tempMatrix = new float[16];
	
	public FrameSequence(int numVertices, int numIndices, ArrayList<float[]> frames) {
		super(numVertices, numIndices, true, true, false);
		setFrames(frames);		
	}

	@Override
	public void drawMVPMatrix() {
		if (frames != null) {
			// Order is translate, then rotate about X, Y and Z, then scale, so scaling acts on the
			// object first.
			MatrixUtils.translate(position().x, position().y, position().z);
			MatrixUtils.rotate(rotation().x, 1f, 0f, 0f);
			MatrixUtils.rotate(rotation().y, 0f, 1f, 0f);
			MatrixUtils.rotate(rotation().z, 0f, 0f, 1f);
	        float sx = scale().x;
	        float sy = scale().y;
	        float sz = scale().z;
	        // For example, scale (1, 2, 1) with a scale unit of 3 becomes (3, 6, 3).
	        if (getScaleUnit() != 1f) {
	            sx *= getScaleUnit();
	            sy *= getScaleUnit();
	            sz *= getScaleUnit();
	        }
	        MatrixUtils.scale(sx, sy, sz);
			
			// frameIndex must be valid for the current list; setFrames starts it again at 0. An
			// empty list makes get() throw.
			float[] frame = frames.get(frameIndex);
			
			// The frame is applied after the object's own transform, and the product is written
			// back into the shared model matrix.
			Matrix.multiplyMM(tempMatrix, 0, MatrixUtils.modelMatrix, MatrixUtils.modelOffset, frame, 0);
			System.arraycopy(tempMatrix, 0, MatrixUtils.modelMatrix, MatrixUtils.modelOffset, 16);
			
	        
			Matrix.multiplyMM(MatrixUtils.mvpMatrix, 0,
					MatrixUtils.projectionMatrix, 0, tempMatrix, 0);
			
	        // Keeps a copy of the MVP in AABB_MATRIX for later use by the base class.
	        System.arraycopy(MatrixUtils.mvpMatrix, 0, AABB_MATRIX, 0, 16);
			GLES20.glUniformMatrix4fv(mShader.muMVPMatrixHandle, 1, false, MatrixUtils.mvpMatrix, 0);
			
			//switch frame by mode
			if (playMode == 0) {
				//play once and hold the last frame
				frameIndex++;
				// With 3 frames the index runs 0, 1, 2, 2, 2 and stays there.
				if (frameIndex == frames.size()) {
					frameIndex = frames.size() - 1;
				}
			} else if (playMode == 1) {
				//loop, restarting from the first frame
				frameIndex++;
				if (frameIndex == frames.size()) {
					frameIndex = 0;
				}
			} else if (playMode == 2) {
				//play forward and backward in turn, turning on the last and the first frame: 1 2 3 2 1 2 3
				if (frameIndex < frames.size() && forward) {
					frameIndex++;
				} else if (frameIndex > 0 && !forward) {
					frameIndex--;
				}
				
				if (frameIndex == frames.size()) {
					forward = false;
					// Stepping past the end moves back two, to the frame before the last one. With
					// 3 frames the draws show 0, 1, 2, 1, 0, 1, 2. With a single frame the index
					// stays 0.
					frameIndex = Math.max(frameIndex - 2, 0);
				} else if (frameIndex == 0 && !forward) {
					forward = true;
				}
			}
						
			return;
		}
		
		super.drawMVPMatrix();
	}
}
