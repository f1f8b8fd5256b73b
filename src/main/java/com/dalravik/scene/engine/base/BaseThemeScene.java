/*
 * Subclasses implement renderFrame. The opacity arrives as onTouch's x, is stored, and is passed
 * on when the inherited drawFrame calls render.
 */
package com.dalravik.scene.engine.base;

import com.dalravik.scene.ThemeScene;
import com.elbelix.engine.scene.layer.Overlay;

/** An overlay written in code: each frame it draws itself at the opacity the host hands in. */
public abstract class BaseThemeScene extends Overlay {
	private float opacity;

	public BaseThemeScene(ThemeScene theme) {
		super(theme);
	}

	public abstract void renderFrame(int width, int height, float opacity);

	@Override
	public void onTouch(int width, int height, float x, float y, Object extra) {
		// Stored before super.onTouch because that call draws the frame and render reads this
		// field; reversing the order would draw with the previous value.
		opacity = x;
		super.onTouch(width, height, x, y, extra);
	}

	@Override
	public void render(int width, int height) {
		renderFrame(width, height, opacity);
	}
}
