/*
 * Render item that owns a float vertex array sized from a capacity, mirrored into a direct
 * native-order FloatBuffer. Batches come from a pool whose free list is kept sorted by capacity.
 * obtain therefore returns the smallest free batch that is large enough, or allocates a new one.
 * After writing vertices, callers need refreshBuffer to copy them into the buffer.
 */
package com.cmcm.gl.engine.batch.item;

import com.cmcm.gl.engine.EngineCounters;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class LineBatch extends RenderItem {
    public int flags;
    public boolean closed = true;
    public float width;
    public float[] vertices;
    public int capacity = 0;
    public FloatBuffer vertexBuffer;
    private static LineBatchPool pool = new LineBatchPool();

    public LineBatch(int count) {
        this.capacity = count;
        // Capacity 10 gives 10 * 2 * 3 * 9 = 540 floats, and the buffer below takes 540 * 4 = 2160
        // bytes.
        this.vertices = new float[this.capacity * 2 * 3 * 9];
        this.vertexBuffer = ByteBuffer.allocateDirect(this.vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.vertexBuffer.put(this.vertices)).position(0);
    }

    public static void release(LineBatch item) {
        item.reset();
        pool.release(item);
    }

    public static LineBatch obtain(int capacity) {
        // The batch returned may have a larger capacity than requested, so read its capacity field
        // for the real size.
        return pool.acquire(capacity);
    }

    @Override
    public void reset() {
        this.width = 0.0F;
        this.closed = true;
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

    static class LineBatchPool {
        protected ArrayList<LineBatch> freeList = new ArrayList<>();
        /**
         * Static, so it counts batches built by every instance of this pool class.
         */
        public static int allocatedCount;

        public LineBatchPool() {
        }

        public LineBatch create(int capacity) {
            ++EngineCounters.batchCount;
            LineBatch elem = new LineBatch(capacity);
            ++allocatedCount;
            return elem;
        }

        // Keeps the free list sorted by capacity
        public boolean release(LineBatch elem) {
            // Inserting before the first strictly larger capacity places an equal capacity after
            // existing ones. For free capacities [4, 8, 16], releasing an 8 inserts it at index 2.
            // A null element throws Error.
            if (elem != null) {
                int count = this.freeList.size();
                int pos = count;

                for(int n = 0; n < count; ++n) {
                    LineBatch target = this.freeList.get(n);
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
         * Because the list is sorted, the first batch whose capacity is at or above the request is
         * the smallest fit. With [4, 8, 16] free, asking for 6 removes the 8, and asking for 32
         * creates a new batch of capacity 32.
         */
        public LineBatch acquire(int capacity) {
            int pos = -1;
            int count = this.freeList.size();

            for(int i = 0; i < count; ++i) {
                LineBatch elem = this.freeList.get(i);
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
