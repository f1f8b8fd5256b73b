/*
 * Implemented by objects that RecycleQueue hands back through onRecycle.
 */
package com.cmcm.gl.engine.recycle;

public interface Recyclable {
    void onRecycle();
}
