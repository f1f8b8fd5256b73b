/*
 * Singleton holding one camera, whose position starts at (0, 0, SceneConstants.cameraZ) and whose
 * target starts at the origin. The getters return the live vectors, so callers move the camera by
 * changing them in place, and every reader sees the change.
 */
package com.cmcm.gl.engine.c3dengine;

import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;
import com.cmcm.gl.engine.math.Vector3;

/**
 * The engine's camera, from which the scene is seen unless a theme camera moves away from it: on
 * the z axis at the scene's camera distance, looking at the origin.
 */
public class Engine3D {
	private static final Engine3D instance = new Engine3D();
	private final Camera camera = new Camera();

	public static class Camera {
		private final Vector3 position = new Vector3(0f, 0f, SceneConstants.cameraZ);
		private final Vector3 target = new Vector3();

		public Vector3 getPosition() {
			return position;
		}

		public Vector3 getTarget() {
			return target;
		}
	}

	public static Engine3D getInstance() {
		return instance;
	}

	public Camera getCamera() {
		return camera;
	}
}
