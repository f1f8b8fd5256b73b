/*
 * Describes a drawable texture: its size, per-draw preparation, progress, detachment and wrap
 * modes. Extending GlResource lets it be queued with ResourceRecycler.
 */
package com.cmcm.gl.engine.texture;

import com.cmcm.gl.engine.data.TextureInfo;
import com.cmcm.gl.engine.node.RenderNodePool;
import com.cmcm.gl.engine.resource.GlResource;

/**
 * Something drawn from a GL texture. prepare readies it for a draw on the GL thread (onUpdate
 * uploads what changed); getProgress is 0 until it can be drawn.
 */
public interface Texture extends GlResource {
    int getWidth();

    int getHeight();

    /**
     * Runs on the GL thread before each draw; BaseTexture calls onUpdate from it, then binds.
     */
    void prepare();

    void onUpdate();

    /**
     * BaseTexture answers by queuing recycle with ResourceRecycler.
     */
    void onDetach();

    int getProgress();

    void setNodePool(RenderNodePool pool);

    /** The GL texture it holds; a texture drawn from another object's target holds none. */
    TextureInfo getData();

    /** Wrap modes apply to a texture that holds its own GL texture. */
    void setWrapS(int mode);

    void setWrapT(int mode);
}
