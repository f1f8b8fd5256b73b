/*
 * Read-only adapter over IconsXmlReader's static state and DpConverter; the static drag* methods
 * and the instance getters return the same values.
 */
package com.elbelix.engine.scene.resource;

import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;
import com.dalravik.scene.engine.theme.IconsXmlReader;
import com.elbelix.animation.DpConverter;

/**
 * The scene's view of the screen: the dragged point (current and where it started), the viewport,
 * the scroll progress and dp units. The theme scene hands it out as its screen and its scroller.
 */
public class ScreenMetrics {

	public static float dragIconX() {
		// Each call takes a fresh copy under the lock, so an x and a y read in separate calls may
		// come from different touch updates.
		return IconsXmlReader.getTouchPoint()[0];
	}

	public static float dragIconY() {
		return IconsXmlReader.getTouchPoint()[1];
	}

	public static float dragIconStartX() {
		return IconsXmlReader.getTouchStartX();
	}

	public static float dragIconStartY() {
		return IconsXmlReader.getTouchStartY();
	}

	public float toPixels(float dp) {
		return DpConverter.toPx(dp);
	}

	/** The bottom of the screen in the scene's centred coordinates. */
	public float getOriginY() {
		// The negated centre: centerY 960 gives -960.
		return -SceneConstants.centerY;
	}

	public float getTouchX() {
		return dragIconX();
	}

	public float getTouchY() {
		return dragIconY();
	}

	public float getDownX() {
		return dragIconStartX();
	}

	public float getDownY() {
		return dragIconStartY();
	}

	public float getWidth() {
		// The viewport size wins once it is set; zero or less falls back to the engine's screen
		// size. getHeight works the same way.
		return IconsXmlReader.Viewport.width > 0 ? IconsXmlReader.Viewport.width : SceneConstants.screenWidth;
	}

	public float getHeight() {
		return IconsXmlReader.Viewport.height > 0 ? IconsXmlReader.Viewport.height : SceneConstants.screenHeight;
	}

	/** The scroll offset that the keyboard overlay last set. */
	public float getProgress() {
		// The offset is passed through unscaled.
		return IconsXmlReader.getScrollOffset();
	}
}
