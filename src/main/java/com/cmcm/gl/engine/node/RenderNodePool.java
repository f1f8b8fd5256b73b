/*
 * Declares the pool hooks a draw record must supply; release only forwards to recycle, so the
 * subclass's recycle decides where the record goes.
 */
package com.cmcm.gl.engine.node;

/**
 * A pooled draw record: it goes back to its pool through recycle, and hands on its textures
 * through recycleTextures.
 */
public abstract class RenderNodePool {

    public abstract void recycle();

    public abstract void recycleTextures(int flags);

    /** Returns the record to its pool once the display list holding it is cleared. */
    public void release() {
        recycle();
    }
}
