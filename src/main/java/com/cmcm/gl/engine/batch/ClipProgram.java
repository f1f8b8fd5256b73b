/*
 * Clip source that a ShapeClipItem holds; recycle returns it for reuse.
 */
package com.cmcm.gl.engine.batch;

/**
 * What a ShapeClipItem clips with; recycled when the item is reset.
 */
public interface ClipProgram {
    void recycle();
}
