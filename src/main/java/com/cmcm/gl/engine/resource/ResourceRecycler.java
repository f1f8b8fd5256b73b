/*
 * Wraps a resource's recycle in a task posted to GLEngine, so the GL objects are deleted by the
 * engine's task loop.
 */
package com.cmcm.gl.engine.resource;

import com.cmcm.gl.engine.c3dengine.GLEngine;

/**
 * Frees GL resources on the render thread, where their GL context is current.
 */
public class ResourceRecycler {

    public static void enqueue(final GlResource resource) {
        // Posting even with delay 0 means enqueue never frees anything during the call, whichever
        // thread calls it.
        GLEngine.getInstance().postTaskDelayed(new Runnable() {
            @Override
            public void run() {
                resource.recycle();
            }
        }, 0);
    }
}
