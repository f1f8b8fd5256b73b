/*
 * Stores only the tween slot that Tweener reads and writes. Because it isn't a HitTarget,
 * Tween.update changes nothing but still calls onUpdate.
 */
package com.cmcm.gl.engine.c3dengine.tween.target;

import com.cmcm.gl.engine.c3dengine.tween.core.TweenChild;

/**
 * A target with nothing to animate, for a tween that only needs its timing.
 */
public class EmptyTarget implements TweenTarget {
    private TweenChild tweenChild;

    @Override
    public TweenChild getTweenChild() {
        return tweenChild;
    }

    @Override
    public void setTweenChild(TweenChild child) {
        tweenChild = child;
    }
}
