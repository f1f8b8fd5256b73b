/*
 * Holds two floats per vertex, u then v, in a FloatListBuffer that grows as indices are written.
 */
package com.cmcm.gl.engine.data.buffer;

/**
 * Per-vertex u, v texture coordinates.
 */
public class UvBuffer extends FloatListBuffer {

    public UvBuffer(int capacity) {
        super(2, capacity);
    }

    public void set(int index, float u, float v) {
        put(index, u, v);
    }
}
