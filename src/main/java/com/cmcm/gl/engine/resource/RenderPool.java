package com.cmcm.gl.engine.resource;

import com.cmcm.gl.engine.node.RenderNode;
import com.cmcm.gl.engine.texture.Texture;

/**
 * Hands used GL resources back: a node gives up its textures, a texture is freed on the render
 * thread once the frame that draws it is done.
 */
public class RenderPool {

    public static void release(RenderNode node) {
        node.recycleTextures(0);
    }

    public static void release(Texture texture) {
        ResourceRecycler.enqueue(texture);
    }
}
