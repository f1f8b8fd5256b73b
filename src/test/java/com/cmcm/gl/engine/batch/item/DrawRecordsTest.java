/*
 * Checks the object pools of batch items and batches, and how items hand back textures and clip
 * programs. A released or recycled record comes back from the next obtain, reset and without a new
 * allocation. Vertex batches are reused by the smallest free one that fits. A render item's
 * textures are released on the next engine frame only for some recycle arguments. A shape clip
 * item prepares its batch and recycles its clipper once, however often it is reset.
 */
package com.cmcm.gl.engine.batch.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.EngineCounters;
import com.cmcm.gl.engine.batch.BatchPool;
import com.cmcm.gl.engine.batch.ClipProgram;
import com.cmcm.gl.engine.c3dengine.GLEngine;
import com.cmcm.gl.engine.texture.BitmapTexture;
import com.cmcm.gl.source.ItemSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawRecordsTest {

    @Test
    public void releasedRecordsAreReusedWithoutNewAllocations() {
        RenderItem item = RenderItem.obtain();
        item.alpha = 0.5f;
        RenderItem.release(item);
        // EngineCounters.renderItemCount counts allocations. Reusing the released item leaves it
        // unchanged, and the next obtain, with the pool empty, raises it by one.
        int made = EngineCounters.renderItemCount;
        RenderItem again = RenderItem.obtain();
        assertSame(item, again);
        // The alpha set before release is back to 0, so pooled items are reset before reuse.
        assertEquals(0f, again.alpha, 0f);
        assertEquals(made, EngineCounters.renderItemCount);
        RenderItem.obtain();
        assertEquals(made + 1, EngineCounters.renderItemCount);

        ShapeClipItem shape = ShapeClipItem.obtain();
        shape.recycle();
        assertSame(shape, ShapeClipItem.obtain());
        ClippedItem clipped = ClippedItem.obtain();
        // A no-op ItemSource is set so the item has a source when it is recycled.
        clipped.source = new ItemSource() {
            @Override
            public void recycle() {
            }
        };
        clipped.recycle();
        assertSame(clipped, ClippedItem.obtain());
        ClipState clip = ClipState.obtain();
        clip.recycle();
        assertSame(clip, ClipState.obtain());
        EffectItem effect = EffectItem.obtain();
        effect.recycle();
        assertSame(effect, EffectItem.obtain());
    }

    @Test
    public void batchesHandOutTheSmallestFreeBatchThatFits() {
        // vertices holds 30 floats per unit of capacity, so a capacity of 4 gives 120.
        VertexBatch eight = VertexBatch.obtain(8);
        VertexBatch four = VertexBatch.obtain(4);
        assertEquals(4 * 30, four.vertices.length);
        eight.recycle();
        four.recycle();
        // With 4 and 8 free, a request for 3 gets the 4-batch and a request for 5 gets the
        // 8-batch. A request for 12 finds nothing free and allocates a new batch of exactly that
        // capacity.
        assertSame(four, VertexBatch.obtain(3));
        assertSame(eight, VertexBatch.obtain(5));
        int made = EngineCounters.batchCount;
        assertEquals(12, VertexBatch.obtain(12).capacity);
        assertEquals(made + 1, EngineCounters.batchCount);

        LineBatch line = LineBatch.obtain(2);
        // Line batches use 54 floats per unit. refreshBuffer copies the array into vertexBuffer,
        // so the 7 written at index 0 shows up there.
        assertEquals(2 * 54, line.vertices.length);
        line.vertices[0] = 7f;
        line.refreshBuffer();
        assertEquals(7f, line.vertexBuffer.get(0), 0f);
        line.recycle();
        assertSame(line, LineBatch.obtain(1));
    }

    @Test
    public void renderItemHandsItsTexturesBackUnlessTheLayerIsUpdating() {
        BitmapTexture texture = new BitmapTexture(new BitmapTexture.BitmapSource() {
            @Override
            public Bitmap loadBitmap() {
                return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            }
        });
        // onUpdate loads the bitmap so the texture has a non-zero GL id to lose.
        texture.onUpdate();
        RenderItem item = RenderItem.obtain();
        item.texture = texture;
        // With argument 2 the texture keeps its id through a frame. With 0 the id drops to 0, and
        // only after runFrame, so the release is carried out by the engine frame.
        item.recycleTextures(2);
        GLEngine.getInstance().runFrame();
        assertNotEquals(0, texture.getGlTexture().getId());
        item.recycleTextures(0);
        GLEngine.getInstance().runFrame();
        assertEquals(0, texture.getGlTexture().getId());
    }

    @Test
    public void shapeClipItemPreparesItsBatchAndRecyclesItsClipperOnce() {
        final ShapeClipItem[] prepared = new ShapeClipItem[1];
        final int[] recycled = new int[1];
        ShapeClipItem item = ShapeClipItem.obtain();
        item.clipBatch = new BatchPool() {
            @Override
            public void prepare(ShapeClipItem clip) {
                prepared[0] = clip;
            }

            @Override
            public void draw(ShapeClipItem clip) {
            }
        };
        // updateFlags copies the batch's skip setting onto the item's skipClip field.
        item.clipBatch.setSkipClip(true);
        item.updateFlags();
        assertEquals(true, item.skipClip);
        // recycleTextures(2) calls the batch's prepare with the item itself, as the captured
        // reference shows.
        item.recycleTextures(2);
        assertSame(item, prepared[0]);
        item.clipper = new ClipProgram() {
            @Override
            public void recycle() {
                recycled[0]++;
            }
        };
        // Two resets recycle the clipper only once and clear clipBatch, so the first reset lets go
        // of both and the second finds nothing left to recycle.
        item.reset();
        item.reset();
        assertEquals(1, recycled[0]);
        assertNull(item.clipBatch);
    }
}
