package com.cmcm.gl.engine.texture;

import com.cmcm.gl.engine.GlEngine;
import com.cmcm.gl.engine.c3dengine.GLEngine;
import com.cmcm.gl.engine.data.TextureInfo;
import com.cmcm.gl.engine.node.RenderNodePool;
import com.cmcm.gl.engine.pool.RenderPool;
import com.cmcm.gl.engine.render.EffectNode;
import com.cmcm.gl.engine.render.RenderLayer;
import com.cmcm.gl.engine.render.RenderState;
import com.cmcm.gl.engine.surface.LayerSurface;

/**
 * Texture drawn from an EffectNode on the render thread and released through ResourceRecycler.
 */
public class TextureHandle implements com.cmcm.gl.engine.resource.GlResource, Texture {

    private EffectNode owner;
    private int width;
    private int height;
    private RenderPool pass;
    private boolean released = false;
    private RenderLayer.LayerCallback listener;
    private LayerSurface target;

    TextureHandle(EffectNode node) {
        owner = node;

        width = owner.getSize().getWidth();
        height = owner.getSize().getHeight();
        // A zero-size node posts no render task.
        if (width == 0 || height == 0)
            return;

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Runs later on the render thread, so the handle may already be released by then.
                if (released || !owner.getRenderState().isReady())
                    return ;

                // The draw, obtain and callback setup happen between lock and unlock. The node is
                // drawn into the handle's own target, through a pooled pass bound to it.
                RenderPool.lock();
                target = new LayerSurface();
                target.create(width, height);
                RenderPool.bindSurface(target);
                pass = RenderPool.obtain();
                pass.start();
                owner.getRenderState().draw();
                pass.end();

                RenderPool.Callback callback = new RenderPool.Callback() {

                    @Override
                    public void onReady() {
                        if (!owner.getRenderState().isReady())
                            return;
                        pass.begin();
                        owner.getLayer().setCallback(listener);
                        pass.end();
                        // Dropped after the callback so that this pass is handled only
                        // once.
                        pass = null;
                    }
                };
                pass.setCallback(callback);
                RenderPool.unlock();
            }
        };
        GlEngine.getInstance().requestRender();
        GLEngine.getInstance().postTaskDelayed(task, 0);
    }

    public static TextureHandle create(EffectNode node) {
        return new TextureHandle(node);
    }

    @Override
    protected void finalize() throws Throwable {
        // This only enqueues the handle; the owner is destroyed later in recycle().
        dispose();
    }

    @Override
    public int getProgress() {
        if (!released) {
            return owner.getRenderState().getProgress();
        }
        // The owner is null once released, so released is checked before touching it.
        return 0;
    }

    @Override
    public void prepare() {
        // Nothing is drawn when progress is 0.
        if (!released && getProgress() != 0) {
            owner.getRenderState().draw();
        }
    }

    @Override
    public void onUpdate() {
        // do nothing.
    }

    @Override
    public void onDetach() {
        // do nothing.
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public final void dispose() {
        if (!released) {
            com.cmcm.gl.engine.resource.ResourceRecycler.enqueue(this);
        }
    }

    @Override
    public void setNodePool(RenderNodePool pool) {
    }

    /** The texture of the target the node was drawn into; null before. */
    @Override
    public TextureInfo getData() {
        return target == null ? null : new TextureInfo(target.getTexture().getTextureId(), false);
    }

    /** The target's texture keeps its own wrap modes. */
    @Override
    public void setWrapS(int mode) {
    }

    @Override
    public void setWrapT(int mode) {
    }

    @Override
    public final void recycle() {
        // Repeated calls do nothing, so the owner is destroyed only once.
        if (!released) {
            owner.destroy();
            owner = null;
            if (target != null) {
                target.release();
                target = null;
            }
            released = true;
        }
    }

    /**
     * The listener is read in onReady, so it must be attached before the pass is ready.
     */
    public void attach(RenderLayer.LayerCallback cb) {
        listener = cb;
    }
}
