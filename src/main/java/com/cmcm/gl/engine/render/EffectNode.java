/*
 * Ties together a node's RenderState, its pooled RenderLayer display list, its SpriteRenderer and
 * its Layer. The constructor builds them and links the state back to the node, draw updates and
 * runs the display list once per frame, and destroy disposes the renderer, returns the display
 * list to its pool and unlinks the state.
 */
package com.cmcm.gl.engine.render;

import android.util.Size;

import com.cmcm.gl.engine.pool.RenderPool;

/**
 * A node of the GL view tree: its state, its display list and the SpriteRenderer of its
 * offscreen layer. draw runs the display list each frame.
 */
public class EffectNode {
    public RenderState state;
    public final SpriteRenderer spriteRenderer;
    private final RenderLayer displayList;
    private final Layer layer = new Layer();

    public EffectNode(int width, int height) {
        // The renderer is made first, so its constructor gets a node whose display list and state
        // are still null.
        spriteRenderer = new SpriteRenderer(this);
        displayList = RenderLayer.obtain(this);
        displayList.setSize(width, height);
        // Linking through setRenderState sets state.node, which RenderState.isReady and draw need.
        setRenderState(new RenderState());
    }

    public RenderState getRenderState() {
        return state;
    }

    public void setRenderState(RenderState state) {
        this.state = state;
        // A null state is accepted here; destroy expects one to be set.
        if (state != null) {
            state.node = this;
        }
    }

    public RenderLayer getDisplayList() {
        return displayList;
    }

    public Size getSize() {
        // Allocates a new Size on each call.
        return new Size(displayList.getWidth(), displayList.getHeight());
    }

    public Layer getLayer() {
        return layer;
    }

    /**
     * Updates the display list under the parent's state and draws it. A visible offscreen layer
     * gets a render pass from the pool for its SpriteRenderer, which hands it back in release.
     * Returns false when the node is culled.
     */
    public boolean draw(RenderState parentState) {
        if (!displayList.updateState(parentState)) {
            return false;
        }
        if (displayList.isHardwareLayer() && displayList.isVisible()) {
            // A new pass is obtained on every frame the layer shows, targeting whatever surface
            // RenderPool.bindSurface last set.
            spriteRenderer.setRenderer(RenderPool.obtain());
        }
        // The layer callback stays null until Layer.setCallback is called.
        displayList.draw(layer.callback);
        return true;
    }

    public void destroy() {
        spriteRenderer.dispose();
        displayList.returnToPool();
        state.node = null;
    }

    /** Where the node's layer is drawn: a callback set here takes over the sprite draw. */
    public static class Layer {
        private RenderLayer.LayerCallback callback;

        public void setCallback(RenderLayer.LayerCallback callback) {
            this.callback = callback;
        }
    }
}
