/*
 * Covers the texture classes: BitmapTexture loading from a BitmapSource and uploading again,
 * BitmapCache holder identity, TextureAtlas row packing, and TextureHandle snapshots of an
 * EffectNode. CountingSource counts loadBitmap calls, so a test can tell a fresh load from a
 * re-upload of the bitmap already held. region() builds reloadable TextureRegions of a given size.
 * The snapshot tests create a GlEngine so that onDrawFrame can run the frame in which a
 * TextureHandle draws its node into its own target.
 */
package com.cmcm.gl.engine.texture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.cmcm.gl.engine.GlEngine;
import com.cmcm.gl.engine.batch.item.RenderItem;
import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;
import com.cmcm.gl.engine.draw.DrawBatch;
import com.cmcm.gl.engine.node.RenderNodePool;
import com.cmcm.gl.engine.render.EffectNode;
import com.cmcm.gl.engine.render.RenderLayer;
import com.cmcm.gl.engine.render.RenderState;
import com.cmcm.gl.engine.texture.atlas.Quad;
import com.cmcm.gl.engine.texture.atlas.TextureAtlas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TexturesTest {

    private static class CountingSource extends BitmapTexture.BitmapSource {
        /**
         * Each loadBitmap call adds one, and every call returns a fresh 8x6 bitmap.
         */
        int loads;

        @Override
        public Bitmap loadBitmap() {
            loads++;
            return Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        }
    }

    @Test
    public void bitmapTextureUploadsItsSourceAndReloadsOnlyWhenDirty() {
        CountingSource source = new CountingSource();
        BitmapTexture texture = new BitmapTexture(source);
        // Progress stays 0 until prepare has run.
        assertEquals(0, texture.getProgress());
        texture.prepare();
        assertNotEquals(0, texture.getGlTexture().getId());
        assertEquals(8, texture.getWidth());
        assertEquals(6, texture.getHeight());
        // A second prepare without markDirty does not load again.
        texture.prepare();
        assertEquals(1, source.loads);

        // A lost GL texture is filled again from the bitmap already loaded.
        texture.recycle();
        texture.onUpdate();
        assertNotEquals(0, texture.getGlTexture().getId());
        assertEquals(1, source.loads);

        // markDirty makes the next onUpdate call loadBitmap once more.
        texture.markDirty();
        texture.onUpdate();
        assertEquals(2, source.loads);

        // a source taken away before the reload leaves the loaded bitmap in place
        texture.markDirty();
        texture.setSource(null);
        texture.onUpdate();
        assertEquals(2, source.loads);
        assertNotEquals(0, texture.getGlTexture().getId());
    }

    @Test
    public void bitmapCacheGivesOneHolderPerLiveBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        BitmapHolder holder = BitmapCache.obtain(bitmap);
        // The same bitmap instance gets the same holder. A different bitmap of equal size and
        // config gets another one, so holders follow the instance, not its content.
        assertSame(holder, BitmapCache.obtain(bitmap));
        assertNotSame(holder, BitmapCache.obtain(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)));
    }

    private static TextureRegion region(final int width, final int height) {
        return new TextureRegion() {
            @Override
            public Bitmap getBitmap() {
                return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }

            @Override
            public boolean isReloadable() {
                return true;
            }

            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }
        };
    }

    @Test
    public void atlasPacksRegionsInRowsAndRefusesWhatDoesNotFit() {
        // In a 100x100 atlas with 1 as the third argument, the expected numbers place regions 1
        // pixel apart.
        TextureAtlas atlas = new TextureAtlas(100, 100, 1, false);
        Quad first = atlas.addTexture(region(60, 20));
        Quad second = atlas.addTexture(region(30, 30));
        Quad third = atlas.addTexture(region(50, 10));
        assertEquals(0.6f, first.topRight.x, 1e-6f);
        assertEquals(0.2f, first.bottomLeft.y, 1e-6f);
        // The first region spans 0..60, so the second starts at 61, which is 0.61.
        assertEquals(0.61f, second.topLeft.x, 1e-6f);
        assertEquals(0f, third.topLeft.x, 0f);
        // 61 + 30 + 1 + 50 = 142 > 100, so the third region starts a new row. It starts at the
        // row's tallest height 30 plus 1, which is 0.31.
        assertEquals(0.31f, third.topLeft.y, 1e-6f);
        atlas.onUpdate();
        assertNotEquals(0, atlas.getGlTexture().getId());

        // The next row would start at 31 + 10 + 1 = 42, and 42 + 70 = 112 > 100, so the region is
        // refused with null.
        assertNull(atlas.addTexture(region(10, 70)));
        atlas.clear();
        // After clear the atlas is empty again, and the same region is placed at the top.
        assertEquals(0f, atlas.renderTexture(region(10, 70)).topLeft.y, 0f);
    }

    @Test
    public void nodeSnapshotIsTakenOnTheRenderThreadAndHandsItsLayerToTheCallback() {
        GlEngine engine = GlEngine.create(RuntimeEnvironment.getApplication(), false);
        final int[] draws = new int[1];
        EffectNode node = new EffectNode(50, 40);
        node.state.flatTransform = 0.5f;
        node.getDisplayList().addEntry(DrawBatch.Entry.obtain(new DrawBatch.Drawer() {
            @Override
            public void draw(int flags, RenderNodePool item) {
                draws[0]++;
            }
        }, RenderItem.obtain()));
        final StringBuilder layer = new StringBuilder();
        TextureHandle handle = TextureHandle.create(node);
        handle.attach(new RenderLayer.LayerCallback() {
            @Override
            public void onDraw(int width, int height) {
                layer.append(width).append('x').append(height);
            }
        });
        RenderState screen = RenderLayer.createViewportState(100, 200);
        node.draw(screen);
        // No engine frame has run yet, so the callback has not been called.
        assertEquals("", layer.toString());

        engine.onDrawFrame(null);
        node.draw(screen);
        // After one engine frame, the node's next draw hands the node's 50x40 size to the
        // callback, and the handle reports progress 100.
        assertEquals("50x40", layer.toString());
        assertEquals(100, handle.getProgress());
        // its texture is that of the target it drew the node into, not the node's own layer
        assertNotEquals(0, handle.getData().getId());
        assertNotEquals(node.spriteRenderer.getSurfaceId(), handle.getData().getId());
        int drawn = draws[0];
        // prepare draws the node's entry once more.
        handle.prepare();
        assertEquals(drawn + 1, draws[0]);

        handle.dispose();
        // dispose takes effect only on the next engine frame. Until then, progress stays 100.
        assertEquals(100, handle.getProgress());
        engine.onDrawFrame(null);
        assertEquals(0, handle.getProgress());
        handle.prepare();
        // After the disposing frame, prepare no longer draws the node.
        assertEquals(drawn + 1, draws[0]);
    }

    @Test
    public void nodeSnapshotHoldsTheNodeInTheTargetsOwnFrameWhereverItSits() {
        GlEngine engine = GlEngine.create(RuntimeEnvironment.getApplication(), false);
        SceneConstants.setScreenSize(400, 300);
        final EffectNode node = new EffectNode(80, 60);
        // The node sits 100 right and 50 down on the 400x300 screen.
        Matrix.translateM(node.state.localMatrix, 0, 100, -50, 0);
        final float[] corners = new float[8];
        // a 40x30 rectangle at (5,5) of the node's pixels, placed as the recording canvas places its items
        node.getDisplayList().addEntry(DrawBatch.Entry.obtain(new DrawBatch.Drawer() {
            @Override
            public void draw(int flags, RenderNodePool item) {
                // The rectangle's corners are recorded through the node's world matrix, so the
                // values read afterwards come from the draw that ran last, the snapshot's.
                Matrix.multiplyMV(corners, 0, node.state.worldMatrix, 0, new float[] {5, -5, 0, 1}, 0);
                Matrix.multiplyMV(corners, 4, node.state.worldMatrix, 0, new float[] {45, -35, 0, 1}, 0);
            }
        }, RenderItem.obtain()));
        node.draw(RenderLayer.createViewportState(400, 300));
        // The handle is not kept, yet the next engine frame still draws the node into the handle's
        // target.
        TextureHandle.create(node);
        engine.onDrawFrame(null);
        // in the 80x60 target's pixels, y down from its top-left
        assertArrayEquals(new float[] {5, 5, 45, 35}, new float[] {(corners[0] + 1) * 40, (1 - corners[1]) * 30,
                (corners[4] + 1) * 40, (1 - corners[5]) * 30}, 1e-3f);
    }
}
