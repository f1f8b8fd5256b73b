/*
 * Posts one engine task per add, which calls the item's onRecycle; an item added twice is recycled
 * twice.
 */
package com.cmcm.gl.engine.recycle;

import com.cmcm.gl.engine.c3dengine.GLEngine;

/**
 * Defers recycling to the render thread, after the frame that may still use the object.
 */
public class RecycleQueue {

    public static void add(final Recyclable item) {
        GLEngine.getInstance().postTaskDelayed(new Runnable() {
            @Override
            public void run() {
                item.onRecycle();
            }
        }, 0);
    }
}
