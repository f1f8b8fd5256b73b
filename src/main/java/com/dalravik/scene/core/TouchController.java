/*
 * onTouch carries the viewport size and a point; Overlay draws a frame from it, and BaseThemeScene
 * keeps x as its opacity.
 */
package com.dalravik.scene.core;

import com.cmcm.gl.engine.c3dengine.objects.RenderContext;

/** The scene's overlay layer as the host sees it: drawn once a frame, prepared before. */
public interface TouchController {
	void onTouch(int width, int height, float x, float y, Object extra);

	void prepare(RenderContext context);
}
