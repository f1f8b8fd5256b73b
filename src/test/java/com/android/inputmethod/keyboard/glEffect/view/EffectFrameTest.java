package com.android.inputmethod.keyboard.glEffect.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.android.inputmethod.keyboard.BaseKeyboardView;
import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.glEffect.Commander;
import com.android.inputmethod.keyboard.glEffect.GlEffectManager;
import com.android.inputmethod.keyboard.glEffect.KeyTile;
import com.android.inputmethod.keyboard.glEffect.key.PreviewKey;
import com.android.inputmethod.keyboard.glEffect.u2ceu2ce.sprite.EffectState;
import com.android.inputmethod.theme.ThemeManager;
import com.cmcm.gl.engine.GlEngine;
import com.cmcm.gl.engine.batch.item.RenderItem;
import com.cmcm.gl.engine.batch.item.ShapeClipItem;
import com.cmcm.gl.engine.c3dengine.objects.HitTarget;
import com.cmcm.gl.engine.render.RenderLayer;
import com.cmcm.gl.engine.texture.TextureRegion;
import com.cmcm.gl.view.GLES20RecordingCanvas;
import com.cmcm.gl.view.GLView;
import com.lantavel.preview.R;
import com.lantavel.preview.Start;

import java.lang.reflect.Field;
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
    public void aFrameTurnsEachKeyIntoATileOfOneAtlasAndDrawsTheOverlayOverBlackThenTheCore() throws Exception {
        List<Key> keys = ((BaseKeyboardView) root.findViewById(R.id.keyboard_view)).getKeyboard().getKeys();
        Commander queue = effects.getRenderer().getDrawQueue();
        assertEquals(keys.size(), queue.getKeyTiles().size());
        for (int i = 0; i < keys.size(); i++) {
            KeyTile tile = queue.getKeyTiles().get(i);
            assertSame(keys.get(i), tile.getKey());
            assertEquals(keys.get(i).getLabel(), tile.getText());
            assertEquals(keys.get(i).getX() + 2, tile.getHomePosition().x, 0);
            assertEquals(2, tile.getStates().size());
            assertSame(tile.getStates().get(1), queue.getSprite().getState(2 * i));
        }

        GLView background = root.findViewById(R.id.bg_view);
        Field canvas = GLView.class.getDeclaredField("canvas");
        canvas.setAccessible(true);
        RenderLayer list = ((GLES20RecordingCanvas) canvas.get(background)).getDisplayList();
        assertEquals(3, list.size());
        RenderItem fill = (RenderItem) list.get(0).item;
        assertEquals(Color.BLACK, ((TextureRegion) fill.texture).getBitmap().getPixel(0, 0));
        assertEquals(background.getWidth(), fill.width, 0);
        assertTrue(list.get(1).item instanceof ShapeClipItem && list.get(2).item instanceof ShapeClipItem);
        assertEquals(background.getWidth(), effects.getCoreLayer().getHandlers().get(0).getView().width(), 0);
    }

    @Test
    public void gatheredKeysFlyHomeAndTheListenerHearsOnceAtTheEnd() {
        final int[] finished = {0};
        effects.getRenderHelper().gather(() -> finished[0]++);
        Start.runFrames(100);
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
        effects.getRenderHelper().getScene().getPreviewLayer().getPreviewKeys().add(new PreviewKey(sprite));
        effects.getRenderHelper().fadeIn();
        Start.runFrames(100);
        assertEquals(0, sprite.alpha(), 0);
        Start.runFrames(1000);
        assertEquals(255, sprite.alpha(), 0);
    }
}
