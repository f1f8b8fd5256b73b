/*
 * onScroll carries the viewport size and a page position; implementations such as Scene draw their
 * frame from it.
 */
package com.dalravik.scene.core;

import com.cmcm.gl.engine.c3dengine.objects.RenderContext;

/** The scene's primary layer as the host sees it: drawn once a frame, prepared before. */
public interface EventDispatcher {
	void onScroll(int width, int height, float position, Object extra);

	void prepare(RenderContext context);
}
