/*
 * Stores fixed-size float records at index * components in a native-order direct FloatBuffer.
 * Subclasses write through put, which first calls ensureSize to grow the storage and raise size
 * past the written index, and read through get, which does neither; buffer() rewinds the position
 * to 0 for GL.
 */
package com.cmcm.gl.engine.data.buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A growing list of fixed-size float records (points, uvs, colours) kept in a direct buffer that
 * GL reads. Writing past the end extends the list.
 */
public class FloatListBuffer {
    private final int components;
    private FloatBuffer buffer;
    private int size;

    public FloatListBuffer(int components, int capacity) {
        this.components = components;
        buffer = allocate(Math.max(capacity, 1) * components);
    }

    private static FloatBuffer allocate(int floats) {
        return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public int size() {
        return size;
    }

    public FloatBuffer buffer() {
        buffer.position(0);
        return buffer;
    }

    /**
     * Reads past capacity throw from the FloatBuffer; indices between size and capacity read zeros
     * or earlier values.
     */
    protected float get(int index, int component) {
        return buffer.get(index * components + component);
    }

    protected void put(int index, int component, float value) {
        ensureSize(index + 1);
        buffer.put(index * components + component, value);
    }

    protected void put(int index, float... values) {
        for (int c = 0; c < values.length; c++) {
            put(index, c, values[c]);
        }
    }

    private void ensureSize(int count) {
        if (count * components > buffer.capacity()) {
            // Growth is at least doubling: with 3 components, room for 2 records and size 2,
            // writing index 2 gives count 3, 9 > 6 floats, so max(3, 4) = 4 records are allocated.
            FloatBuffer grown = allocate(Math.max(count, size * 2) * components);
            buffer.position(0);
            grown.put(buffer);
            buffer = grown;
        }
        // Writing index 5 into a list of 2 makes size 6; the skipped records are zero, as direct
        // buffers start zero-filled.
        size = Math.max(size, count);
    }
}
