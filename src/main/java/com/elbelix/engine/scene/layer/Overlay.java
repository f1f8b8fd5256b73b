/*
 * The frame is drawn on every onTouch call from the host; the point itself is not used here.
 */
package com.elbelix.engine.scene.layer;

import com.dalravik.scene.ThemeScene;
import com.dalravik.scene.core.TouchController;

/** A theme's overlay layer, drawn over the primary one. */
public class Overlay extends SceneLayer implements TouchController {

	public Overlay(ThemeScene theme) {
		super(theme);
	}

	@Override
	public void onTouch(int width, int height, float x, float y, Object extra) {
		drawFrame(width, height);
	}
}
