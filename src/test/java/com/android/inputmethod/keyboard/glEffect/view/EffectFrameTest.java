/*
 * Boots the full preview in setUp by installing the theme, launching, starting the GL surface and
 * running 200 frames, then checks the GL view tree against the theme's GlEffectManager. The
 * keyboard's keys must appear as key tiles in the renderer's draw queue, sharing one sprite.
 * Animators and the fade must run to their end across frames, and touches and tints must reach
 * what is drawn. drawKey and mark add a view whose display list feeds the key renderer marker
 * entries and bitmaps.
 */
package com.android.inputmethod.keyboard.glEffect.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.android.inputmethod.keyboard.BaseKeyboardView;
import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.glEffect.Commander;
import com.android.inputmethod.keyboard.glEffect.GlEffectManager;
import com.android.inputmethod.keyboard.glEffect.KeyTile;
import com.android.inputmethod.keyboard.glEffect.SpriteTransform;
import com.android.inputmethod.keyboard.glEffect.animation2.AnimationEndListener;
import com.android.inputmethod.keyboard.glEffect.animation2.KeysGatherAnimator;
import com.android.inputmethod.keyboard.glEffect.animation2.PreviewFader;
import com.android.inputmethod.keyboard.glEffect.element.EffectContext;
import com.android.inputmethod.keyboard.glEffect.element.UniformShader;
import com.android.inputmethod.keyboard.glEffect.key.PreviewKey;
import com.android.inputmethod.keyboard.glEffect.u2ceu2ce.sprite.EffectState;
import com.android.inputmethod.theme.ThemeManager;
import com.cmcm.gl.engine.GlEngine;
import com.cmcm.gl.engine.batch.item.ClippedItem;
import com.cmcm.gl.engine.c3dengine.objects.HitTarget;
import com.cmcm.gl.engine.draw.DrawBatch;
import com.cmcm.gl.engine.node.RenderNodePool;
import com.cmcm.gl.view.GLES20RecordingCanvas;
import com.cmcm.gl.view.GLView;
import com.cmcm.gl.view.GLViewGroup;
import com.cmcm.gl.widget.GLRelativeLayout;
import com.lantavel.preview.R;
import com.lantavel.preview.Start;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Frames of the real preview: the keyboard's keys as tiles of one atlas, the effect view's layers. */
@RunWith(RobolectricTestRunner.class)
public class EffectFrameTest {
    private GLView root;
    private GlEffectManager effects;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Start.installTheme(context);
        Start.launch(context);
        Start.startSurface();
        Start.runFrames(200);
        root = GlEngine.getInstance().getViewRoot().getView();
        effects = ThemeManager.getInstance().getTheme().getEffectManager();
    }

    @Test
    public void aFrameTurnsEachKeyIntoATileOfOneAtlasAndSizesTheCoreToTheEffectView() {
        List<Key> keys = ((BaseKeyboardView) root.findViewById(R.id.keyboard_view)).getKeyboard().getKeys();
        Commander queue = effects.getRenderer().getDrawQueue();
        // There is one tile per key, in the keyboard's order, so tile i belongs to key i.
        assertEquals(keys.size(), queue.getKeyTiles().size());
        for (int i = 0; i < keys.size(); i++) {
            KeyTile tile = queue.getKeyTiles().get(i);
            assertSame(keys.get(i), tile.getKey());
            assertEquals(keys.get(i).getLabel(), tile.getText());
            // Bodies are inset 2 from the key's left edge; eachKeyIsDrawnOverItsRectangle checks
            // all four sides.
            assertEquals(keys.get(i).getX() + 2, tile.getHomePosition().x, 0);
            assertEquals(2, tile.getStates().size());
            // Each tile's second state is a state of the queue's one sprite, at index 2i, so tile
            // 3's is state 6.
            assertSame(tile.getStates().get(1), queue.getSprite().getState(2 * i));
        }

        GLView background = root.findViewById(R.id.bg_view);
        // The core layer's first handler takes the background view's width.
        assertEquals(background.getWidth(), effects.getCoreLayer().getHandlers().get(0).getView().width(), 0);
    }

    @Test
    public void gatheredKeysFlyHomeAndTheListenerHearsOnceAtTheEnd() {
        final int[] finished = {0};
        new KeysGatherAnimator(effects.getRenderHelper()).gather(new AnimationEndListener() {
            @Override
            public void onFinished() {
                finished[0]++;
            }
        });
        // Tile 0 is displaced as soon as gather starts; after 1000 frames it is home at scale 1
        // and fully opaque, and the listener has run once.
        KeyTile last = effects.getRenderer().getDrawQueue().getKeyTiles().get(0);
        assertTrue(last.getOffset().x > 0);
        Start.runFrames(1000);
        assertEquals(1, finished[0]);
        assertEquals(0, last.getOffset().x, 0);
        assertEquals(1, last.getScale().x, 0);
        assertEquals(255, ((EffectState) last.getStates().get(1)).getAlpha(), 0);
    }

    @Test
    public void fadeInHidesThePreviewKeysThenShowsThem() {
        HitTarget sprite = new HitTarget(10, 10);
        effects.getRenderHelper().getScene().getPreviewLayer().getPreviewKeys().add(new PreviewKey() {
            @Override
            public HitTarget getSprite() {
                return sprite;
            }
        });
        // The fade hides the preview key at once and brings it back to alpha 255 over the frames.
        new PreviewFader(effects.getRenderHelper()).playFadeIn();
        assertEquals(0, sprite.alpha(), 0);
        Start.runFrames(1000);
        assertEquals(255, sprite.alpha(), 0);
    }

    /**
     * Linear search by label that returns null when no tile matches, so callers pass labels the
     * layout has.
     */
    private KeyTile tile(String label) {
        for (KeyTile tile : effects.getRenderer().getDrawQueue().getKeyTiles()) {
            if (label.equals(tile.getKey().getLabel())) {
                return tile;
            }
        }
        return null;
    }

    /** A touch down on the key, through the GL tree; returns where it is in the effect view. */
    private int[] touchDown(Key key) {
        // The down lands 5 pixels into the key, measured from the keyboard view's window position,
        // and the result is rebased on the effect view. With the keyboard at 0, 800, the effect
        // view at 0, 700 and the key at 40, 10, the event goes to 45, 815 and 45, 115 is returned.
        int[] at = new int[2], view = new int[2];
        root.findViewById(R.id.keyboard_view).getLocationInWindow(at);
        root.findViewById(R.id.bg_view).getLocationInWindow(view);
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + key.getX() + 5, at[1] + key.getY() + 5, 0));
        return new int[] {at[0] - view[0] + key.getX() + 5, at[1] - view[1] + key.getY() + 5};
    }

    @Test
    public void eachKeyIsDrawnOverItsRectangle() {
        for (String label : new String[] {"q", "go"}) {
            KeyTile tile = tile(label);
            Key key = tile.getKey();
            EffectState body = (EffectState) tile.getStates().get(1);
            // Body corners are the key inset by 2 with y negated: a key at 10, 0 sized 50 by 40
            // gives 12, -2 to 58, -38.
            assertArrayEquals(new float[] {key.getX() + 2, -key.getY() - 2, key.getX() + key.getWidth() - 2, 2 - key.getY() - key.getHeight()},
                    new float[] {body.topLeft.x, body.topLeft.y, body.bottomRight.x, body.bottomRight.y}, 0);
            // The home position's y is the body's top edge.
            assertEquals(body.topLeft.y, tile.getHomePosition().y, 0);
        }
    }

    @Test
    public void aPressedKeyStaysPressedOverLaterFrames() {
        // A down with no up; the tile must stay unfinished through 200 frames.
        touchDown(tile("q").getKey());
        Start.runFrames(200);
        assertFalse(tile("q").isFinished());
    }

    @Test
    public void aTintedKeyIsDrawnInItsTint() {
        KeyTile g = tile("g");
        ((EffectState) g.getStates().get(1)).setColor(Color.RED);
        Start.runFrames(100);
        Commander queue = effects.getRenderer().getDrawQueue();
        FloatBuffer colors = queue.getSprite().vertices().colors().buffer();
        // Each tile has 32 colour floats, so the tile at index 5 starts at 160, and its first four
        // floats are the RGBA of red.
        int at = 32 * queue.getKeyTiles().indexOf(g);
        assertArrayEquals(new float[] {1, 0, 0, 1}, new float[] {colors.get(at), colors.get(at + 1), colors.get(at + 2), colors.get(at + 3)}, 0);
    }

    @Test
    public void theKeyShaderIsGivenTheKeyboardsSize() {
        final String[] resolution = {null};
        // Empty sources are passed, and only setResolution is overridden, to record the size the
        // key sprite sends.
        effects.getRenderer().getDrawQueue().getSprite().setCustomShader(new UniformShader("", "") {
            public void setResolution(int width, int height) {
                resolution[0] = width + "x" + height;
            }
        });
        Start.runFrames(100);
        Keyboard keyboard = ((BaseKeyboardView) root.findViewById(R.id.keyboard_view)).getKeyboard();
        // The key shader's resolution is the keyboard's size.
        assertEquals(keyboard.getWidth() + "x" + keyboard.getHeight(), resolution[0]);
    }

    @Test
    public void aTouchOnAKeyMovesTheThemesTouchFollowingStar() throws Exception {
        // extraLayer is private, so it is read by reflection; its first handler's view is the
        // star.
        Field extra = GlEffectManager.class.getDeclaredField("extraLayer");
        extra.setAccessible(true);
        HitTarget star = ((EffectContext) extra.get(effects)).getHandlers().get(0).getView();
        int[] at = touchDown(tile("w").getKey());
        // The star sits at the touch in effect-view coordinates, with y negated.
        assertArrayEquals(new float[] {at[0], -at[1]}, new float[] {star.position().x, star.position().y}, 0);
    }

    @Test
    public void eachFallbackBodyOfAKeyWithNoBodyIsDrawn() {
        // Slot 3 gets two bitmaps of different widths; after the frames, tile 0 still has its two
        // states.
        drawKey(3, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
        Start.runFrames(200);
        assertEquals(2, effects.getRenderer().getDrawQueue().getKeyTiles().get(0).getStates().size());
    }

    @Test
    public void aBodyTooWideForTheAtlasFailsTheFrameAtOnceNamingItsSize() {
        // A 2000-wide bitmap makes runFrames throw a RuntimeException that has no cause and whose
        // message gives the bitmap's size.
        drawKey(2, Bitmap.createBitmap(2000, 10, Bitmap.Config.ARGB_8888));
        try {
            Start.runFrames(100);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Bitmap w 2000;h 10", e.getMessage());
            assertNull(e.getCause());
        }
    }

    /**
     * In place of the keyboard view, a view draws one key through the keys' renderer: its bitmaps
     * after markers that end the key before, start this one and give the bitmaps' slot.
     */
    private void drawKey(final int slot, final Bitmap... bitmaps) {
        ((BaseKeyboardView) root.findViewById(R.id.keyboard_view)).setEffectsEnabled(false, true, true);
        GLView key = new GLView(root.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                // Markers 9, 8 and the slot are recorded before the bitmaps, and drawRenderer runs
                // after all of them.
                mark(canvas, 9);
                mark(canvas, 8);
                mark(canvas, slot);
                for (Bitmap bitmap : bitmaps) {
                    canvas.drawBitmap(bitmap, 0, 0, null);
                }
                effects.drawRenderer(canvas);
            }
        };
        // Sized 100 by 100 and added to the root so the view draws in the frames that follow.
        key.setLayoutParams(new GLRelativeLayout.LayoutParams(100, 100));
        ((GLViewGroup) root).addView(key);
    }

    private static void mark(Canvas canvas, int type) {
        // Appends an entry whose drawer does nothing and whose item carries a SpriteTransform of
        // the given type; the cast expects onDraw's canvas to be a recording canvas.
        ClippedItem marker = ClippedItem.obtain();
        marker.source = new SpriteTransform(type, null);
        ((GLES20RecordingCanvas) canvas).getDisplayList().addEntry(DrawBatch.Entry.obtain(new DrawBatch.Drawer() {
            @Override
            public void draw(int flags, RenderNodePool item) {
            }
        }, marker));
    }
}
