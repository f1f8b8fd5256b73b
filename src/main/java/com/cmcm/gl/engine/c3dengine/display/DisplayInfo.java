/*
 * Holds the window size as global statics that are written and read directly.
 */
package com.cmcm.gl.engine.c3dengine.display;

/**
 * The size of the window the GL surface fills, in pixels.
 */
public class DisplayInfo {
    public static int windowWidth;
    public static int windowHeight;
}
