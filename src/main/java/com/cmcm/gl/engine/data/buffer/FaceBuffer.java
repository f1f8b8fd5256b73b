/*
 * Keeps triangles as index triples in a native-order direct ShortBuffer: add appends one, the
 * getters read corners by face number, and buffer() hands the whole store to GL with its position
 * at 0, while size() tells how many faces are valid.
 */
package com.cmcm.gl.engine.data.buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Triangles as three vertex indices a, b, c each, in a direct buffer for glDrawElements.
 */
public class FaceBuffer {
    private ShortBuffer buffer;
    private int size;

    public FaceBuffer(int capacity) {
        buffer = allocate(Math.max(capacity, 1) * 3);
    }

    private static ShortBuffer allocate(int shorts) {
        return ByteBuffer.allocateDirect(shorts * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
    }

    public void add(int a, int b, int c) {
        // Grows to twice the room needed: with room for 1 face and size 1, adding a second needs 6
        // shorts and allocates 12 (4 faces); the copy runs from position 0 to the old limit, which
        // absolute puts never move.
        if ((size + 1) * 3 > buffer.capacity()) {
            ShortBuffer grown = allocate((size + 1) * 6);
            buffer.position(0);
            grown.put(buffer);
            buffer = grown;
        }
        // The casts keep the low 16 bits of each index.
        buffer.put(size * 3, (short) a);
        buffer.put(size * 3 + 1, (short) b);
        buffer.put(size * 3 + 2, (short) c);
        size++;
    }

    public void clear() {
        // The storage is kept; later adds overwrite from face 0.
        size = 0;
    }

    public int size() {
        return size;
    }

    public short getA(int face) {
        return buffer.get(face * 3);
    }

    public short getB(int face) {
        return buffer.get(face * 3 + 1);
    }

    public short getC(int face) {
        return buffer.get(face * 3 + 2);
    }

    public ShortBuffer buffer() {
        buffer.position(0);
        return buffer;
    }
}
