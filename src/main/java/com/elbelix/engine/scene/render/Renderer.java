/*
 * Implemented by SceneRenderer: render is the per-frame call, and addTransformable registers a
 * receiver.
 */
package com.elbelix.engine.scene.render;

import com.dalravik.scene.SceneManager;

/** Hands sensor readings to the scene's transformables once a frame. */
public interface Renderer {
	void render();

	void addTransformable(SceneManager.Transformable transformable);
}
