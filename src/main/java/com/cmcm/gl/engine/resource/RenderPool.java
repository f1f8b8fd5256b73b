/*
 * Sends used resources to be freed: a node recycles its own textures, and a lone texture is queued
 * with ResourceRecycler.
 */
package com.cmcm.gl.engine.resource;

import com.cmcm.gl.engine.node.RenderNode;
import com.cmcm.gl.engine.texture.Texture;

/**
 * Hands used GL resources back: a texture is freed on the render thread once the frame that draws
 * it is done.
 */
public class RenderPool {

    /**
     * A node that crosses the viewport edge is still drawn, clipped: it is handed on with the update
     * flag, so it keeps its textures (a ShapeClipItem goes to its clip batch).
     */
    public static void release(RenderNode node) {
        node.recycleTextures(2);
    }

    /**
     * Only queues the texture; recycle runs later in a task posted to GLEngine, not during this
     * call.
     */
    public static void release(Texture texture) {
        ResourceRecycler.enqueue(texture);
    }
}
