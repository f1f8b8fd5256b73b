/*
 * Base pooled render item that adds blend mode, texture, mask, paint, transform, alpha and corner
 * data to RenderNode. obtain and release move items through a shared pool, and release resets
 * fields to defaults first. Subclasses override reset and call super.reset at the end.
 * recycleTextures hands texture and mask back to RenderPool unless the flags carry the update
 * flag.
 */
package com.cmcm.gl.engine.batch.item;

import android.graphics.PorterDuff;

import com.cmcm.gl.engine.EngineCounters;
import com.cmcm.gl.engine.resource.RenderPool;
import com.cmcm.gl.engine.pool.ObjectPool;
import com.cmcm.gl.engine.node.RenderNode;
import com.cmcm.gl.engine.math.transform.Transform;
import com.cmcm.gl.engine.math.PaintState;
import com.cmcm.gl.engine.texture.Texture;
import com.cmcm.gl.engine.render.RenderLayer;

public class RenderItem extends RenderNode {
    public PorterDuff.Mode blendMode;
    public Texture texture;
    public Texture mask;
    public boolean antiAlias = false;
    public final PaintState paint = new PaintState();
    public boolean clipped = false;
    public Transform transform;
    public boolean dirty = false;
    public float alpha = 0.0F;
    public boolean visible;
    public float[] corners = new float[8];
    private static RenderItemPool pool = new RenderItemPool();

    public RenderItem() {
    }

    public static RenderItem obtain() {
        return (RenderItem) pool.obtain();
    }

    public static void release(RenderItem item) {
        item.reset();
        pool.release(item);
    }

    /**
     * baseAlpha returns to 1 while alpha returns to 0. paint is reset in place, and corners keeps
     * its contents.
     */
    public void reset() {
        this.baseAlpha = 1.0F;
        this.visible = false;
        this.clipped = false;
        this.paint.reset();
        this.transform = null;
        this.texture = null;
        this.mask = null;
        this.parent = null;
        this.blendMode = null;
        this.dirty = false;
        this.antiAlias = false;
        this.alpha = 0.0F;
        this.needsReset = true;
    }

    @Override
    public void recycle() {
        release(this);
    }

    /**
     * texture and mask are not set to null here; reset does that.
     */
    @Override
    public void recycleTextures(int flags) {
        if (!RenderLayer.hasUpdateFlag(flags)) {
            if (this.texture != null) {
                RenderPool.release(this.texture);
            }

            if (this.mask != null) {
                RenderPool.release(this.mask);
            }

        }
    }

    static class RenderItemPool extends ObjectPool {
        public RenderItemPool() {
        }

        public RenderItem create() {
            ++EngineCounters.renderItemCount;
            return new RenderItem();
        }

        @Override
        public Object newInstance() {
            return this.create();
        }
    }
}
