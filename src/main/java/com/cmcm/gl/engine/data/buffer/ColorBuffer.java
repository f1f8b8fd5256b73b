/*
 * Stores four floats per vertex, r, g, b, a, through FloatListBuffer, which grows the list as
 * indices are written.
 */
package com.cmcm.gl.engine.data.buffer;

/**
 * Per-vertex r, g, b, a colours.
 */
public class ColorBuffer extends FloatListBuffer {

    public ColorBuffer(int capacity) {
        super(4, capacity);
    }

    public void set(int index, float r, float g, float b, float a) {
        put(index, r, g, b, a);
    }
}
