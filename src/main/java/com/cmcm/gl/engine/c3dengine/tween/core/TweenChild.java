package com.cmcm.gl.engine.c3dengine.tween.core;

/**
 * A tween while it runs on a TweenTarget.
 */
public interface TweenChild {
}
