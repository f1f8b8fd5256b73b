package com.cmcm.gl.engine.recycle;

import com.cmcm.gl.engine.c3dengine.RenderThread;

/**
 * Defers recycling to the render thread, after the frame that may still use the object.
 */
public class RecycleQueue {

    public static void add(final Recyclable item) {
        RenderThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                item.onRecycle();
            }
        });
    }
}
