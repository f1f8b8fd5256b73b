/*
 * An identity helper: the static method returns its argument unchanged.
 */
package com.cmcm.gl.engine.c3dengine.ufe76u2ca;

/** A value helper under the name the built-in scenes call (not decoded): it hands the value on. */
public class u5d9u2bf_2 {
	public static float יʿ(float value) {
		return value;
	}
}
