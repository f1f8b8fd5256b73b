/*
 * Pooled render node that carries a clip operation, a rectangle, paint state and a transform.
 * Instances come from obtain and go back through release or recycle, which clear op and clip and
 * mark the node for reset. The pool counts each fresh allocation in EngineCounters.clipStateCount,
 * so reused instances are not counted again.
 */
package com.cmcm.gl.engine.batch.item;

import android.graphics.RectF;
import android.graphics.Region;

import com.cmcm.gl.engine.EngineCounters;
import com.cmcm.gl.engine.pool.ObjectPool;
import com.cmcm.gl.engine.node.RenderNode;
import com.cmcm.gl.engine.math.transform.Transform;
import com.cmcm.gl.engine.math.PaintState;

public class ClipState extends RenderNode {
    public Region.Op op;
    public RectF rect = new RectF();
    public final PaintState paint = new PaintState();
    public Transform clip;
    private static ClipStatePool pool = new ClipStatePool();

    public static ClipState obtain() {
        return (ClipState) pool.obtain();
    }

    public static void release(ClipState item) {
        item.reset();
        pool.release(item);
    }

    /**
     * rect and paint are left as they are, so an obtained instance may still hold values from its
     * previous use.
     */
    public void reset() {
        this.op = null;
        this.clip = null;
        this.needsReset = true;
    }

    @Override
    public void recycle() {
        release(this);
    }

    @Override
    public void recycleTextures(int flags) {
    }

    static class ClipStatePool extends ObjectPool {
        public ClipStatePool() {
        }

        public ClipState create() {
            ++EngineCounters.clipStateCount;
            return new ClipState();
        }

        @Override
        public Object newInstance() {
            return this.create();
        }
    }
}
