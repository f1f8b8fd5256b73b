/*
 * Primary layer that records the host's page position and draws a frame on each onScroll; the
 * position can be read back through getPageOffset.
 */
package com.dalravik.scene.engine.theme;

import com.dalravik.scene.SceneManager;
import com.dalravik.scene.ThemeScene;
import com.dalravik.scene.core.EventDispatcher;
import com.elbelix.engine.scene.layer.SceneLayer;

/** A theme's primary layer, drawn with the page position the host scrolls to. */
public class Scene extends SceneLayer implements EventDispatcher {
	protected SceneManager.Stage stageListener;
	protected SceneManager.Transformable sensorListener;
	private float pageOffset;

	public Scene(ThemeScene theme) {
		super(theme);
	}

	@Override
	public void onScroll(int width, int height, float position, Object extra) {
		// Stored before drawFrame so that anything reading it during this frame sees the new
		// position.
		pageOffset = position;
		drawFrame(width, height);
	}

	public float getPageOffset() {
		return pageOffset;
	}
}
