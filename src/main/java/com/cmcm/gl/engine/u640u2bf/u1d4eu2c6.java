/*
 * Holds three mutable floats; the field יʿ and the setter share a name, which Java allows because
 * fields and methods are looked up separately.
 */
package com.cmcm.gl.engine.u640u2bf;

/**
 * Three float components under the names the built-in scenes use, set together by יʿ(a, b, c).
 * The names are kept as written and not decoded.
 */
public class u1d4eu2c6 {
	public float יʿ;
	public float ﹶˊ;
	public float ˎˎ;

	public void יʿ(float a, float b, float c) {
		יʿ = a;
		ﹶˊ = b;
		ˎˎ = c;
	}
}
