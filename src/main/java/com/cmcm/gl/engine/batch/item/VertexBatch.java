/*
 * Render item that owns a float vertex array sized from a capacity, copied into a direct
 * native-order FloatBuffer. A pool keeps free batches sorted by capacity: release inserts in
 * order, and obtain removes the smallest batch that fits or builds a new one. Callers write into
 * vertices and then call refreshBuffer so the buffer matches the array.
 */
package com.cmcm.gl.engine.batch.item;

import com.cmcm.gl.engine.EngineCounters;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class VertexBatch extends RenderItem {
    public int flags;
    public float[] vertices;
    public int capacity = 0;
    public FloatBuffer vertexBuffer;
    private static VertexBatchPool pool = new VertexBatchPool();

    public VertexBatch(int count) {
        this.capacity = count;
        // Capacity 10 gives 10 * 2 * 3 * 5 = 300 floats, backed by a 300 * 4 = 1200-byte direct
        // buffer.
        this.vertices = new float[this.capacity * 2 * 3 * 5];
        this.vertexBuffer = ByteBuffer.allocateDirect(this.vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.vertexBuffer.put(this.vertices)).position(0);
    }

    public static void release(VertexBatch item) {
        item.reset();
        pool.release(item);
    }

    public static VertexBatch obtain(int capacity) {
        // May return a batch larger than requested, since any free batch with enough capacity is
        // reused.
        return pool.acquire(capacity);
    }

    /**
     * Only runs RenderItem's reset, so flags, vertices and capacity are kept and the allocated
     * array is reused on the next obtain.
     */
    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void recycle() {
        release(this);
    }

    /**
     * Rewinds, copies the whole array, then rewinds again so reads start at the first float.
     */
    public void refreshBuffer() {
        ((Buffer) this.vertexBuffer).position(0);
        ((Buffer) this.vertexBuffer.put(this.vertices)).position(0);
    }

    static class VertexBatchPool {
        protected ArrayList<VertexBatch> freeList = new ArrayList<>();
        public static int allocatedCount;

        public VertexBatchPool() {
        }

        public VertexBatch create(int capacity) {
            ++EngineCounters.batchCount;
            VertexBatch elem = new VertexBatch(capacity);
            ++allocatedCount;
            return elem;
        }

        // Keeps the free list sorted by capacity
        public boolean release(VertexBatch elem) {
            // Inserting before the first strictly larger capacity keeps the list ascending, with
            // equal capacities placed after existing ones. For [4, 8, 16], releasing a 10 inserts
            // it at index 2. A null element throws Error.
            if (elem != null) {
                int count = this.freeList.size();
                int pos = count;

                for(int n = 0; n < count; ++n) {
                    VertexBatch target = this.freeList.get(n);
                    if (elem.capacity < target.capacity) {
                        pos = n;
                        break;
                    }
                }

                this.freeList.add(pos, elem);
                return true;
            } else {
                throw new Error("elementPool release error");
            }
        }

        /**
         * Scans in ascending order, so the first batch with capacity at or above the request is
         * the smallest fit. With [4, 8, 16] free, asking for 8 removes the 8, and asking for 20
         * creates a new batch.
         */
        public VertexBatch acquire(int capacity) {
            int pos = -1;
            int count = this.freeList.size();

            for(int i = 0; i < count; ++i) {
                VertexBatch elem = this.freeList.get(i);
                if (elem.capacity >= capacity) {
                    pos = i;
                    break;
                }
            }

            if (pos >= 0) {
                return this.freeList.remove(pos);
            } else {
                return this.create(capacity);
            }
        }
    }
}
