/*
 * Static state shared between the input side and the renderer. The touch setters, and the getters
 * that read fields the touch setters also write, are synchronized. running, the scroll offset and
 * the single-field getters are not. setTouchStart must come before setTouchMove, or moved is
 * measured from a stale start.
 */
package com.dalravik.scene.engine.theme;

import android.content.res.Resources;

/**
 * The input and screen state that the keyboard's effects write and the theme scene reads once a
 * frame: the touch (start, current point, press, drag beyond the touch slop), the effect run
 * (hold), the scroll offset and the viewport. Touch points are screen pixels (x, raw y); the
 * viewport is the GL view, at the bottom of the screen.
 */
public class IconsXmlReader {
	/**
	 * Pixel distance, on either axis, that a move must exceed to count as a drag. It is zero until
	 * set, so any change at all counts.
	 */
	public static int touchSlop;

	public static class Viewport {
		public static int width;
		public static int height;
	}

	private static boolean touching;
	private static boolean moved;
	private static boolean running;
	private static boolean touchEvent;
	private static float startX, startY;
	private static float touchX, touchY;
	private static float scrollOffset;

	public static synchronized void setTouching(boolean touching) {
		IconsXmlReader.touching = touching;
	}

	/**
	 * The current point snaps to the start, moved is cleared, and the event flag is raised until
	 * it is consumed.
	 */
	public static synchronized void setTouchStart(int x, int y) {
		startX = touchX = x;
		startY = touchY = y;
		moved = false;
		touchEvent = true;
	}

	public static synchronized void setTouchMove(float x, float y) {
		touchX = x;
		touchY = y;
		// moved latches: it stays true through later moves, even back inside the slop, until the
		// next start or end. For example, with slop 8, start (100,200) and a move to (105,209), dy
		// is 9 > 8, so moved becomes true.
		if (Math.abs(x - startX) > touchSlop || Math.abs(y - startY) > touchSlop) {
			moved = true;
		}
	}

	public static synchronized void setTouchEnd(int x, int y) {
		touchX = x;
		touchY = y;
		// Ending clears moved, so isDragging turns false even while touching is still set.
		moved = false;
	}

	public static void setRunning(boolean running) {
		IconsXmlReader.running = running;
	}

	public static void setScrollOffset(float offset) {
		scrollOffset = offset;
	}

	public static float getScrollOffset() {
		return scrollOffset;
	}

	/** True once a touch has started since the last consumeTouchEvent. */
	public static synchronized boolean hasTouchEvent() {
		return touchEvent;
	}

	public static synchronized void consumeTouchEvent() {
		touchEvent = false;
	}

	public static synchronized float[] getTouchPoint() {
		// A fresh array each call, so x and y come from the same moment under the lock.
		return new float[] { touchX, touchY };
	}

	public static float getTouchStartX() {
		return startX;
	}

	public static float getTouchStartY() {
		return startY;
	}

	public static boolean isPressed() {
		return touching;
	}

	/** Pressed and moved beyond the touch slop from where the touch started. */
	public static synchronized boolean isDragging() {
		return touching && moved;
	}

	public static boolean isRunning() {
		return running;
	}

	/** The touch point's x on the screen. */
	public static float getScreenTouchX() {
		return touchX;
	}

	/** The touch point's y on the screen. */
	public static float getScreenTouchY() {
		return touchY;
	}

	/** The touch point's x in the viewport. */
	public static float getViewportTouchX() {
		return touchX;
	}

	/** The touch point's y in the viewport, which ends at the bottom of the screen. */
	public static float getViewportTouchY() {
		// With no viewport height set, top is 0 and y stays the screen y. On a 2000 px screen with
		// an 800 px viewport, top is 1200, so raw y 1500 becomes 300. The Math.max keeps a
		// viewport taller than the screen from shifting y upward.
		int top = Viewport.height > 0 ? Resources.getSystem().getDisplayMetrics().heightPixels - Viewport.height : 0;
		return touchY - Math.max(top, 0);
	}
}
