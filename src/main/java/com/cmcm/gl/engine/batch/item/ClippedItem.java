/*
 * Render item that also holds an ItemSource and is pooled like the other items. obtain takes an
 * instance from the pool. release or recycle recycles the source, clears it, runs the base reset
 * and returns the item to the pool.
 */
package com.cmcm.gl.engine.batch.item;

import com.cmcm.gl.engine.pool.ObjectPool;
import com.cmcm.gl.source.ItemSource;

public class ClippedItem extends RenderItem {
    public ItemSource source;
    private static ClippedItemPool pool = new ClippedItemPool();

    public ClippedItem() {
    }

    public static void release(ClippedItem item) {
        item.reset();
        pool.release(item);
    }

    public static ClippedItem obtain() {
        return (ClippedItem) pool.obtain();
    }

    @Override
    public void reset() {
        this.source.recycle();
        this.source = null;
        super.reset();
    }

    @Override
    public void recycle() {
        release(this);
    }

    @Override
    public void recycleTextures(int flags) {
    }

    static class ClippedItemPool extends ObjectPool {
        public ClippedItemPool() {
        }

        public ClippedItem create() {
            return new ClippedItem();
        }

        @Override
        public Object newInstance() {
            return this.create();
        }
    }
}
