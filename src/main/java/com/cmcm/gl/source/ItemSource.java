/*
 * Declares one recycle method for the object an item was recorded from.
 */
package com.cmcm.gl.source;

/**
 * The object a ClippedItem was recorded from; recycled when the item is reset.
 */
public interface ItemSource {
    void recycle();
}
