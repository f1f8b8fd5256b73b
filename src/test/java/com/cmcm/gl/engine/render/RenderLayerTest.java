/*
 * Tests EffectNode drawing against a RenderState covering the whole 100x200 viewport. It checks
 * how a node's display-list entries reach their Drawer, and how world matrix, alpha and clip
 * combine down from a parent. It also checks when a node is drawn through its layer surface, and
 * that a destroyed node's list is emptied only on the next engine frame. node() builds a 50x40
 * node translated by (x, -y), so positive y runs downward on screen, and gives it one entry whose
 * drawer records the item it is handed.
 */
package com.cmcm.gl.engine.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.Matrix;

import com.cmcm.gl.engine.batch.item.RenderItem;
import com.cmcm.gl.engine.c3dengine.GLEngine;
import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;
import com.cmcm.gl.engine.draw.DrawBatch;
import com.cmcm.gl.engine.node.RenderNodePool;
import com.cmcm.gl.view.callbacks.HardwareDrawCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RenderLayerTest {
    /**
     * This list collects every item handed to the drawer, in draw order.
     */
    private final ArrayList<RenderNodePool> drawn = new ArrayList<>();
    private final DrawBatch.Drawer drawer = new DrawBatch.Drawer() {
        @Override
        public void draw(int flags, RenderNodePool item) {
            drawn.add(item);
        }
    };
    private RenderState screen;

    @Before
    public void setUp() {
        SceneConstants.setScreenSize(100, 200);
        screen = RenderLayer.createViewportState(100, 200);
    }

    private EffectNode node(float x, float y) {
        EffectNode node = new EffectNode(50, 40);
        Matrix.translateM(node.state.localMatrix, 0, x, -y, 0);
        node.getDisplayList().addEntry(DrawBatch.Entry.obtain(drawer, RenderItem.obtain()));
        return node;
    }

    @Test
    public void displayListDrawsItsEntriesUnderItsParent() {
        EffectNode parent = node(10, 20);
        parent.state.alpha = 0.5f;
        EffectNode child = node(5, 5);
        child.state.alpha = 0.8f;
        // draw returns true when the node was drawn into the given state.
        assertTrue(parent.draw(screen));
        assertTrue(child.draw(parent.state));
        assertEquals(2, drawn.size());
        // The parent's entry is drawn first and the child's second.
        assertSame(child.getDisplayList().get(0).item, drawn.get(1));

        float[] world = new float[16];
        Matrix.multiplyMM(world, 0, parent.state.worldMatrix, 0, child.state.localMatrix, 0);
        assertArrayEquals(world, child.state.worldMatrix, 0f);
        // 0.5 × 0.8 = 0.4.
        assertEquals(0.4f, child.state.combinedAlpha, 1e-6f);
        // The clip works in screen pixels with y downward: left 10 + 5 = 15, top 20 + 5 = 25.
        assertEquals(15f, child.state.clip.bounds.left, 0f);
        assertEquals(25f, child.state.clip.bounds.top, 0f);

        EffectNode away = node(300, 20);
        // At x 300 the node lies outside the 100-wide viewport. draw returns false, and its entry
        // never reaches the drawer.
        assertFalse(away.draw(screen));
        assertEquals(2, drawn.size());
    }

    @Test
    public void nodeWithATransformIsDrawnThroughItsLayerSurface() {
        EffectNode node = node(0, 0);
        // A non-zero flatTransform sends the node through its layer surface, which the first draw
        // creates.
        node.state.flatTransform = 0.5f;
        node.draw(screen);
        assertNotEquals(0, node.spriteRenderer.getSurfaceId());
        node.draw(screen);
        // Over two draws the entry reached the drawer only once, so the second draw reused what
        // the surface already held.
        assertEquals(1, drawn.size());
        assertFalse(node.spriteRenderer.isHidden());

        final int[] handed = new int[3];
        node.state.hardwareDrawListener = new HardwareDrawCallback() {
            @Override
            public void onHardwareDraw(RenderState state, int texture, int width, int height) {
                handed[0] = texture;
                handed[1] = width;
                handed[2] = height;
            }
        };
        node.draw(screen);
        assertEquals(2, drawn.size());
        // With a listener set, the entry is drawn again, and the listener receives the surface id
        // and the node's own 50x40 size.
        assertArrayEquals(new int[]{node.spriteRenderer.getSurfaceId(), 50, 40}, handed);
    }

    @Test
    public void returnedLayersAreRecycledOnTheRenderThread() {
        EffectNode node = node(0, 0);
        RenderLayer layer = node.getDisplayList();
        RenderItem item = (RenderItem) layer.get(0).item;
        item.alpha = 1f;
        node.destroy();
        // destroy alone leaves the entry in place. The list is emptied by the engine's next frame.
        assertEquals(1, layer.size());
        GLEngine.getInstance().runFrame();
        assertEquals(0, layer.size());
        // The item's alpha is back to 0 after that frame, which shows it was recycled.
        assertEquals(0f, item.alpha, 0f);
        assertTrue(RenderLayer.hasUpdateFlag(2) && !RenderLayer.hasUpdateFlag(4));
    }
}
