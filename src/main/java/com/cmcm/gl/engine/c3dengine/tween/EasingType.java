/*
 * These are plain functions of progress, not Android interpolators; the linear names all share one
 * instance.
 */
package com.cmcm.gl.engine.c3dengine.tween;

/** The easing curves, by name: circular and linear, easing in, out or both. */
public class EasingType {
	public static final Easing CIRC_EASE_IN = new Easing() {
		@Override
		public float getInterpolation(float t) {
			// At 0.5 this is 1 - sqrt(0.75), about 0.134; inputs beyond ±1 give NaN.
			return 1f - (float) Math.sqrt(1f - t * t);
		}
	};
	public static final Easing CIRC_EASE_OUT = new Easing() {
		@Override
		public float getInterpolation(float t) {
			return (float) Math.sqrt(1f - (t - 1f) * (t - 1f));
		}
	};
	public static final Easing CIRC_EASE_IN_OUT = new Easing() {
		@Override
		public float getInterpolation(float t) {
			// Each half is rescaled to 0..1. At t 0.25 this gives CIRC_EASE_IN(0.5) / 2, about
			// 0.067; at t 1 it gives 0.5 + 0.5 = 1.
			return t < 0.5f
					? CIRC_EASE_IN.getInterpolation(t * 2f) / 2f
					: 0.5f + CIRC_EASE_OUT.getInterpolation(t * 2f - 1f) / 2f;
		}
	};
	public static final Easing LINEAR_EASE_IN = new Easing() {
		@Override
		public float getInterpolation(float t) {
			return t;
		}
	};
	public static final Easing LINEAR_EASE_OUT = LINEAR_EASE_IN;
	public static final Easing LINEAR_EASE_IN_OUT = LINEAR_EASE_IN;
	public static final Easing LINEAR_EASE_NONE = LINEAR_EASE_IN;
}
