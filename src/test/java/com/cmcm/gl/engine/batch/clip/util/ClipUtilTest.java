/*
 * Checks ClipUtil.applyClip against a viewport state. It returns true for items to draw and false
 * for items outside the viewport or fully transparent. It also fills bounds, savedBounds, the
 * intersects flag and finalAlpha, widens the saved bounds of forced clips, and keeps items marked
 * to skip clipping. A texture on an item that is still drawn must survive the next engine frame.
 */
package com.cmcm.gl.engine.batch.clip.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.cmcm.gl.engine.batch.item.RenderItem;
import com.cmcm.gl.engine.batch.item.ShapeClipItem;
import com.cmcm.gl.engine.c3dengine.GLEngine;
import com.cmcm.gl.engine.c3dengine.context.GLContext;
import com.cmcm.gl.engine.render.RenderLayer;
import com.cmcm.gl.engine.render.RenderState;
import com.cmcm.gl.engine.texture.BitmapTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipUtilTest {

    /** The viewport createViewportState fills: a 100 by 200 window, its lower 100 pixels. */
    private static RenderState viewport() {
        // The screen size must be set before createViewportState, which reads it to place the
        // viewport.
        com.cmcm.gl.engine.c3dengine.scene.SceneConstants.setScreenSize(100, 200);
        RenderState state = RenderLayer.createViewportState(100, 100);
        // With an item base alpha of 0.8, this gives a finalAlpha of 0.8 × 0.5 = 0.4.
        state.alpha = 0.5f;
        return state;
    }

    /**
     * Position goes into the matrix translation slots 12 and 13, with y negated. An item at y 10
     * comes out with a bounds top of 110, because the viewport starts 100 pixels down the
     * 200-pixel window.
     */
    private static RenderItem item(float x, float y, float w, float h) {
        RenderItem item = RenderItem.obtain();
        item.matrix[12] = x;
        item.matrix[13] = -y;
        item.width = w;
        item.height = h;
        item.baseAlpha = 0.8f;
        return item;
    }

    @Test
    public void nodesInsideOrAcrossTheViewportAreDrawnAndOthersCulled() {
        RenderState state = viewport();
        RenderItem inside = item(10, 10, 20, 20);
        assertTrue(ClipUtil.applyClip(inside, state));
        assertFalse(inside.intersects);
        assertEquals(0.4f, inside.finalAlpha, 1e-6f);
        assertEquals(new RectF(10, 110, 30, 130), inside.bounds);

        // At x 90 with width 20 the item spans 90..110 across the 100-pixel right edge. bounds is
        // cut to 100, while savedBounds keeps the full 110.
        RenderItem across = item(90, 10, 20, 20);
        BitmapTexture texture = new BitmapTexture(new BitmapTexture.BitmapSource() {
            @Override
            public Bitmap loadBitmap() {
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        });
        // Preparing gives the texture a GL id. The id is unchanged after a frame, which shows
        // applyClip did not hand a drawn item's texture back.
        texture.prepare();
        int id = texture.getData().getId();
        across.texture = texture;
        assertTrue(ClipUtil.applyClip(across, state));
        assertTrue(across.intersects);
        assertEquals(new RectF(90, 110, 100, 130), across.bounds);
        assertEquals(new RectF(90, 110, 110, 130), across.savedBounds);
        // it is still drawn, so its texture stays
        GLEngine.getInstance().runFrame();
        assertEquals(id, texture.getData().getId());

        // An item at x 200 lies wholly outside the viewport. An item inside but with a base alpha
        // of 0 is culled too.
        assertFalse(ClipUtil.applyClip(item(200, 10, 20, 20), state));
        RenderItem clear = item(10, 10, 20, 20);
        clear.baseAlpha = 0f;
        assertFalse(ClipUtil.applyClip(clear, state));
    }

    @Test
    public void forcedClipsWidenTheirBoundsAndSkippedClipsAreKept() {
        RenderState state = viewport();
        ShapeClipItem forced = ShapeClipItem.obtain();
        forced.matrix[12] = 10;
        forced.matrix[13] = -10;
        forced.width = 20;
        forced.height = 20;
        forced.forceClip = true;
        // With forceClip set, savedBounds grows by the GLContext margins beyond the item's 10..30
        // by 110..130 rectangle.
        ClipUtil.applyClip(forced, state);
        assertEquals(10 - GLContext.CLIP_MARGIN_X, forced.savedBounds.left, 0f);
        assertEquals(130 + GLContext.CLIP_MARGIN_Y, forced.savedBounds.bottom, 0f);

        ShapeClipItem outside = ShapeClipItem.obtain();
        outside.matrix[12] = 500;
        outside.width = 20;
        outside.height = 20;
        // At x 500 the shape lies outside and is culled. With skipClip set the same shape is kept.
        assertFalse(ClipUtil.applyClip(outside, state));
        outside.skipClip = true;
        assertTrue(ClipUtil.applyClip(outside, state));
    }
}
