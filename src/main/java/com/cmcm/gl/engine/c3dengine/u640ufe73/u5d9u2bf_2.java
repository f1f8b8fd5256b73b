/*
 * A pass-through progress helper: the nested method returns its input, so 0.3 stays 0.3.
 */
package com.cmcm.gl.engine.c3dengine.u640ufe73;

/** A progress helper under the names the built-in scenes call (not decoded). */
public class u5d9u2bf_2 {
	public static class ˏʻ {
		/** The progress, 0 to 1, handed on as it is. */
		public static float יʿ(float progress) {
			return progress;
		}
	}
}
