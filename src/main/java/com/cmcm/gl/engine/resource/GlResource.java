/*
 * Gives every GL holder one recycle method, so ResourceRecycler can free any of them.
 */
package com.cmcm.gl.engine.resource;

/**
 * An object holding GL objects, freed by recycle on the render thread.
 */
public interface GlResource {
    void recycle();
}
