/*
 * Each curve in EasingType implements this one method anonymously.
 */
package com.cmcm.gl.engine.c3dengine.tween;

/** Maps the linear progress of an animation, 0 to 1, to its eased progress. */
public interface Easing {
	float getInterpolation(float input);
}
