/*
 * Holds global, mutable clip margins in pixels that any drawing code can read.
 */
package com.cmcm.gl.engine.c3dengine.context;

/**
 * GL drawing settings: how far, in pixels, a forced clip widens an item's bounds on each side.
 */
public class GLContext {
    public static float CLIP_MARGIN_X = 20f;
    public static float CLIP_MARGIN_Y = 20f;
}
