/*
 * Pools the holders that carry a RenderLayer to the renderer's atlas pass, each with a flag for
 * whether its key tiles were made. obtain reuses the most recently recycled holder or makes a new
 * one, and recycle empties a holder and returns it to the pool.
 */
package com.android.inputmethod.keyboard.glEffect;

import com.cmcm.gl.engine.batch.ClipProgram;
import com.cmcm.gl.engine.render.RenderLayer;

import java.util.ArrayList;

/**
 * Hands the keyboard's display list to the renderer's atlas pass; built tells whether its key
 * tiles were made. Holders are pooled and go back to the pool when their item is recycled.
 */
public class LayerHolder implements ClipProgram {
    private static final ArrayList<LayerHolder> pool = new ArrayList<LayerHolder>();
    private RenderLayer layer;
    public boolean built;

    public static LayerHolder obtain() {
        // The pool is locked on itself, so obtain and recycle can run on different threads.
        synchronized (pool) {
            return pool.isEmpty() ? new LayerHolder() : pool.remove(pool.size() - 1);
        }
    }

    public void setDisplayList(RenderLayer layer) {
        this.layer = layer;
    }

    public RenderLayer getLayer() {
        return layer;
    }

    @Override
    public void recycle() {
        // Cleared before it goes back, so a reused holder never carries an old layer or a stale
        // built flag.
        layer = null;
        built = false;
        synchronized (pool) {
            pool.add(this);
        }
    }
}
