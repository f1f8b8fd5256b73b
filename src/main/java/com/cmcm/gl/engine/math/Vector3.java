/*
 * Holds three public floats that callers change in place: set and copyFrom copy values, scale
 * multiplies all three, the rotate methods turn the point about one axis and offset adds a 2-D
 * pivot.
 */
package com.cmcm.gl.engine.math;

/**
 * A mutable point or direction in 3-D space: positions, rotations in degrees, scales, uv corners.
 */
public class Vector3 extends com.cmcm.gl.engine.u640u2bf.u1d4eu2c6 {
    public float x;
    public float y;
    public float z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        set(x, y, z);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(Vector3 other) {
        set(other.x, other.y, other.z);
    }

    public void copyFrom(Vector3 other) {
        set(other);
    }

    public boolean isEqual(Vector3 other) {
        // Exact float comparison with no tolerance: 0 and -0 match, NaN never does.
        return x == other.x && y == other.y && z == other.z;
    }

    public void scale(float factor) {
        x *= factor;
        y *= factor;
        z *= factor;
    }

    /** Rotates about the X axis by an angle in radians. */
    public void rotateX(float angle) {
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        // The new y is held aside because z is still computed from the old y.
        float ny = y * cos - z * sin;
        z = y * sin + z * cos;
        y = ny;
    }

    /** Rotates about the Y axis by an angle in radians. */
    public void rotateY(float angle) {
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float nx = x * cos + z * sin;
        z = z * cos - x * sin;
        x = nx;
    }

    /** Rotates about the Z axis by an angle in radians. */
    public void rotateZ(float angle) {
        // Turns counter-clockwise seen from +Z: (1, 0, 0) at pi / 2 becomes about (0, 1, 0), with
        // float rounding left in x.
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float nx = x * cos - y * sin;
        y = x * sin + y * cos;
        x = nx;
    }

    /** Moves by a pivot offset in x and y. */
    public void offset(Vector2 pivot) {
        // z is left unchanged.
        x += pivot.x;
        y += pivot.y;
    }
}
