/*
 * Wraps an Android Interpolator that Tweener installs on the ValueAnimator, so Tween.update
 * receives eased progress. The private constructor limits the choices to these constants.
 */
package com.cmcm.gl.engine.c3dengine.tween;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * How a tween's progress runs over its time.
 */
public class Ease {
    /**
     * Progress equals the elapsed fraction.
     */
    public static final Ease LINEAR = new Ease(new LinearInterpolator());
    /** Starts and ends slowly. */
    public static final Ease DEFAULT = new Ease(new AccelerateDecelerateInterpolator());

    final Interpolator interpolator;

    private Ease(Interpolator interpolator) {
        this.interpolator = interpolator;
    }
}
