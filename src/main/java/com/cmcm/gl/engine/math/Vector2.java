/*
 * Holds an x, y pair; Vector3.offset adds it to a point.
 */
package com.cmcm.gl.engine.math;

/**
 * A mutable 2-D point, such as a sprite's pivot.
 */
public class Vector2 {
    public float x;
    public float y;

    public Vector2() {
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
