/*
 * Tweener checks this slot before starting and before finishing, so the tween most recently set,
 * or the clearing, wins.
 */
package com.cmcm.gl.engine.c3dengine.tween.target;

import com.cmcm.gl.engine.c3dengine.tween.core.TweenChild;

/**
 * Something a tween animates; it holds the tween running on it, or null when none runs.
 */
public interface TweenTarget {
    TweenChild getTweenChild();

    void setTweenChild(TweenChild child);
}
