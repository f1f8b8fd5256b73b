/*
 * Wraps a 3-float FloatListBuffer with per-axis getters and setters; every setter goes through
 * put, so writing any index extends the list to it.
 */
package com.cmcm.gl.engine.data.buffer;

import com.cmcm.gl.engine.math.Vector3;

/**
 * The x, y, z points (or normals) of a mesh, one record per vertex.
 */
public class PointBuffer extends FloatListBuffer {

    public PointBuffer(int capacity) {
        super(3, capacity);
    }

    /**
     * Allocates a new Vector3 on each call; changes to it do not reach the buffer.
     */
    public Vector3 getPoint(int index) {
        return new Vector3(getX(index), getY(index), getZ(index));
    }

    public void set(int index, float x, float y, float z) {
        put(index, x, y, z);
    }

    public void set(int index, Vector3 point) {
        set(index, point.x, point.y, point.z);
    }

    public float getX(int index) {
        return get(index, 0);
    }

    public float getY(int index) {
        return get(index, 1);
    }

    public float getZ(int index) {
        return get(index, 2);
    }

    public void setX(int index, float x) {
        put(index, 0, x);
    }

    public void setY(int index, float y) {
        put(index, 1, y);
    }

    public void setZ(int index, float z) {
        put(index, 2, z);
    }
}
