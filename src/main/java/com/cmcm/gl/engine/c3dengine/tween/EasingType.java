package com.cmcm.gl.engine.c3dengine.tween;

/** The easing curves, by name: circular and linear, easing in, out or both. */
public class EasingType {
	public static final Easing CIRC_EASE_IN = t -> 1f - (float) Math.sqrt(1f - t * t);
	public static final Easing CIRC_EASE_OUT = t -> (float) Math.sqrt(1f - (t - 1f) * (t - 1f));
	public static final Easing CIRC_EASE_IN_OUT = t -> t < 0.5f
			? CIRC_EASE_IN.getInterpolation(t * 2f) / 2f
			: 0.5f + CIRC_EASE_OUT.getInterpolation(t * 2f - 1f) / 2f;
	public static final Easing LINEAR_EASE_IN = t -> t;
	public static final Easing LINEAR_EASE_OUT = t -> t;
	public static final Easing LINEAR_EASE_IN_OUT = t -> t;
	public static final Easing LINEAR_EASE_NONE = t -> t;
}
