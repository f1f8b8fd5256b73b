/*
 * Holds four corner points of a rectangle in texture coordinates, built from left, top, right and
 * bottom.
 */
package com.cmcm.gl.engine.texture.atlas;

import com.cmcm.gl.engine.math.Vector3;

/**
 * The four texture-coordinate corners of a region in an atlas (v grows downwards). Sprite code
 * names the same corners margin (top left), offset (top right), padding (bottom left) and
 * position (bottom right, the inset).
 */
public class Quad {
    public final Vector3 topLeft = new Vector3();
    public final Vector3 topRight = new Vector3();
    public final Vector3 bottomRight = new Vector3();
    public final Vector3 bottomLeft = new Vector3();
    /**
     * These alias the corner objects themselves, so writing marginPoint also changes topLeft.
     */
    public final Vector3 marginPoint = topLeft;
    public final Vector3 offsetPoint = topRight;
    public final Vector3 paddingPoint = bottomLeft;
    public final Vector3 position = bottomRight;

    public Quad() {
    }

    /**
     * Example: (0.25, 0, 0.5, 0.125) spans from a quarter to a half across and the top eighth
     * down.
     */
    public Quad(float left, float top, float right, float bottom) {
        topLeft.set(left, top, 0);
        topRight.set(right, top, 0);
        bottomRight.set(right, bottom, 0);
        bottomLeft.set(left, bottom, 0);
    }
}
