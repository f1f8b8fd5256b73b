/*
 * Pooled holder for an effect node together with its offset, alpha and radius. release and recycle
 * only drop the effect reference before returning the item to the pool, so offsetX, offsetY, alpha
 * and radius keep their old values until they are overwritten. Each new allocation is counted in
 * EngineCounters.effectItemCount.
 */
package com.cmcm.gl.engine.batch.item;

import com.cmcm.gl.engine.EngineCounters;
import com.cmcm.gl.engine.render.EffectNode;
import com.cmcm.gl.engine.pool.ObjectPool;
import com.cmcm.gl.engine.node.RenderNodePool;

public class EffectItem extends RenderNodePool {
    public float offsetX;
    public float offsetY;
    public float alpha;
    public float radius;
    public EffectNode effect;
    private static EffectItemPool pool = new EffectItemPool();

    public static EffectItem obtain() {
        return (EffectItem) pool.obtain();
    }

    public static void release(EffectItem item) {
        item.clearEffect();
        pool.release(item);
    }

    @Override
    public void recycle() {
        release(this);
    }

    @Override
    public void recycleTextures(int flags) {
    }

    public void clearEffect() {
        this.effect = null;
    }

    static class EffectItemPool extends ObjectPool {
        public EffectItemPool() {
        }

        public EffectItem create() {
            ++EngineCounters.effectItemCount;
            return new EffectItem();
        }

        @Override
        public Object newInstance() {
            return this.create();
        }
    }
}
