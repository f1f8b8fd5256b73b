/*
 * Exercises a theme's GL effect manager under Robolectric: the layers and handlers the shipped
 * theme builds, touch and sensor handling, and particle and glow placement. It also covers overlay
 * loading from a theme folder, the click layer's label and mute state, and the timing of scene
 * loading and release. Private KeyClickEffect fields are read and written by reflection. The
 * background colour is captured through a Canvas whose drawColor records its argument.
 */
package com.android.inputmethod.keyboard.glEffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.android.inputmethod.keyboard.glEffect.base.effect.AnchorEffect;
import com.android.inputmethod.keyboard.glEffect.base.effect.ParticleEffect;
import com.android.inputmethod.keyboard.glEffect.base.effect.ShaderEffect;
import com.android.inputmethod.keyboard.glEffect.base.effect.TextureEffect;
import com.android.inputmethod.keyboard.glEffect.base.effect.ThemeTextureEffect;
import com.android.inputmethod.keyboard.glEffect.element.EffectConfig;
import com.android.inputmethod.keyboard.glEffect.element.TouchHandler;
import com.android.inputmethod.keyboard.glEffect.overlay.OverlayRenderer;
import com.android.inputmethod.theme.Theme;
import com.cmcm.gl.engine.batch.BatchPool;
import com.cmcm.gl.engine.batch.item.ShapeClipItem;
import com.cmcm.gl.engine.c3dengine.objects.HitTarget;
import com.cmcm.gl.engine.c3dengine.particles.RenderNode;
import com.android.inputmethod.theme.ThemeManager;
import com.cmcm.gl.engine.GlEngine;
import com.cmcm.keyboard.settings.KeyboardSettings;
import com.dalravik.scene.SceneManager;
import com.dalravik.scene.SoundSceneManager;
import com.dalravik.scene.engine.theme.IconsXmlReader;
import com.lantavel.common.utils.AppContext;
import com.lantavel.preview.Start;
import com.lantavel.preview.keyboard.KeyboardPreviewConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GlEffectManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every test builds a Theme, so the app context and keyboard settings are set up first.
     */
    @Before
    public void setUp() {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        KeyboardSettings.init(new KeyboardPreviewConfig());
    }

    @Test
    public void shippedThemeBuildsItsLayersInOrderWithTheBlackWrapper() {
        Theme theme = new Theme(RuntimeEnvironment.getApplication(), ThemeManager.THEME_FOLDER, true);
        GlEffectManager manager = theme.getEffectManager();
        // The order of handlers inside each layer is part of the check: AnchorEffect comes before
        // ParticleEffect in the core layer.
        assertTrue(manager.getBaseLayer().getHandlers().get(0) instanceof TextureEffect);
        assertTrue(manager.getCoreLayer().getHandlers().get(0) instanceof AnchorEffect);
        assertTrue(manager.getCoreLayer().getHandlers().get(1) instanceof ParticleEffect);
        assertTrue(manager.getClickLayer().getHandlers().get(0) instanceof ThemeTextureEffect);
        assertNotNull(manager.getWrapperEffect());
        assertTrue(manager.isLayered());
        assertFalse(manager.isFinished());

        assertEquals(Color.BLACK, background(manager));

        // Consumed first, so the later hasTouchEvent check can only reflect this onTouchEvent.
        IconsXmlReader.consumeTouchEvent();
        manager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0), false);
        assertTrue(IconsXmlReader.hasTouchEvent());

        // isFinished was false above and turns true only after this sequence ends with finish.
        manager.startTouch();
        manager.reset();
        manager.finish();
        assertTrue(manager.isFinished());
    }

    @Test
    public void stopEffectsStopsTheSensorsValuesUntilTheNextReading() {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        Context context = RuntimeEnvironment.getApplication();
        // The shadow sensor manager lets the test add a gravity sensor and push a reading to the
        // listeners registered when the layers resume.
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(sensor);
        GlEffectManager manager = new Theme(context, ThemeManager.THEME_FOLDER, true).getEffectManager();
        final int[] applied = {0};
        // Counts every transform the scene renderer applies.
        manager.getSceneRenderer().addTransformable(new SceneManager.Transformable() {
            public void applyTransform(float[] matrix) {
                applied[0]++;
            }
        });
        manager.resumeLayers();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {0, 9.8f, 0}).build());
        // Stopping after the reading means the render below must apply no transform from it.
        manager.stopEffects();
        manager.getSceneRenderer().render();
        assertEquals(0, applied[0]);
    }

    @Test
    public void theShippedSnowFallsDownTheScreen() {
        // The second core handler, which the first test shows is the ParticleEffect.
        RenderNode snow = (RenderNode) new Theme(RuntimeEnvironment.getApplication(), ThemeManager.THEME_FOLDER, true)
                .getEffectManager().getCoreLayer().getHandlers().get(1).getView();
        snow.dispatchDraw();
        float y = snow.getState(0).position.y;
        snow.dispatchDraw();
        // scene y points up: a point lower on the screen has a smaller y
        assertTrue(snow.getState(0).position.y < y);
    }

    @Test
    public void theShippedGlowStretchesAlongTheBottomOfItsClip() {
        TouchHandler glow = new Theme(RuntimeEnvironment.getApplication(), ThemeManager.THEME_FOLDER, true)
                .getEffectManager().getCoreLayer().getHandlers().get(0);
        ShapeClipItem clip = ShapeClipItem.obtain();
        clip.width = 320;
        clip.height = 205;
        // A null batch pool is accepted when only the geometry is prepared.
        glow.prepareFrame(null, clip);
        // width -1 and height 200, centred horizontally at the bottom: the box's top-left corner
        // sits at the clip's left edge, 200 above its bottom (scene y points up)
        HitTarget box = glow.getView();
        assertEquals(0, box.position().x, 0);
        // 205 - 200 = 5, so the top-left corner sits 5 below the clip's top, at y -5.
        assertEquals(-5, box.position().y, 0);
        float left = Float.MAX_VALUE, top = -Float.MAX_VALUE;
        for (int i = 0; i < box.points().size(); i++) {
            left = Math.min(left, box.points().getX(i));
            top = Math.max(top, box.points().getY(i));
        }
        // The points are relative to the position: the leftmost is at 0 and the highest at 0, so
        // the position itself is the top-left corner.
        assertEquals(0, left, 0);
        assertEquals(0, top, 0);
    }

    @Test
    public void onlyTheFirstFrameOverlayIsKept() throws Exception {
        File dir = folder.newFolder("theme");
        // The overlay list holds two entries of type 28 around a type 1 entry named box.
        Files.write(new File(dir, Theme.LAYERS_FILE).toPath(), ("{\"overlay\": [{\"type\": 28, \"name\": \"a\"},"
                + " {\"type\": 1, \"name\": \"box\"}, {\"type\": 28, \"name\": \"b\"}]}").getBytes("UTF-8"));
        Theme theme = new Theme(RuntimeEnvironment.getApplication(), dir.getPath(), false);
        GlEffectManager manager = new GlEffectManager(RuntimeEnvironment.getApplication(), theme);
        // Only the first type 28 entry, a, is kept, so box is the second of two layers.
        assertEquals(2, theme.getOverlayLayers().layers.lists.size());
        assertEquals("box", theme.getOverlayLayers().layers.lists.get(1).getEffectConfig().name);
        assertTrue(manager.isLayered());
        // A folder theme with only these overlays gets no wrapper and an empty core layer, yet its
        // background below is still filled black.
        assertEquals(null, manager.getWrapperEffect());
        assertTrue(manager.getCoreLayer().getHandlers().isEmpty());
        // With no handler to take it, a null key is not handled.
        assertFalse(manager.handleKey(null));
        assertEquals(Color.BLACK, background(manager));
    }

    @Test
    public void clickLayerTakesAPendingLabelOnItsNextDrawAndHidesWhileMuted() throws Exception {
        KeyClickEffect click = new Theme(RuntimeEnvironment.getApplication(), ThemeManager.THEME_FOLDER, true)
                .getEffectManager().getClickLayer();
        final int[] drawn = {0};
        // The added handler only counts drawWithBlend calls, which shows whether the layer draws.
        click.addHandler(new TouchHandler(click, new EffectConfig()) {
            public void prepareFrame(BatchPool pool, ShapeClipItem clip) {
            }

            public void drawWithBlend() {
                drawn[0]++;
            }
        });
        set(click, "pendingLabel", "A");
        set(click, "muted", true);
        // While muted, the draw still moves the pending label into the first handler's config and
        // clears it, but nothing is drawn.
        click.draw(null, ShapeClipItem.obtain());
        assertEquals("A", click.getHandlers().get(0).getConfig().text);
        assertEquals(null, get(click, "pendingLabel"));
        assertEquals(0, drawn[0]);
        set(click, "muted", false);
        // Once unmuted, the same draw reaches the counting handler.
        click.draw(null, ShapeClipItem.obtain());
        assertEquals(1, drawn[0]);
    }

    /** The shipped theme's effects, their 3-D scene loaded by a worker that runs at once. */
    private static GlEffectManager loadedAtOnce() throws Exception {
        // The shipped theme is installed and the settings are replaced by a config whose runAsync
        // runs the work inline, so the theme's scene loads during init.
        Start.installTheme(RuntimeEnvironment.getApplication());
        KeyboardSettings.init(new KeyboardPreviewConfig() {
            @Override
            public void runAsync(Runnable runnable) {
                runnable.run();
            }
        });
        ThemeManager.getInstance().init(RuntimeEnvironment.getApplication());
        return ThemeManager.getInstance().getTheme().getEffectManager();
    }

    @Test
    public void aSceneLoadedBeforeTheWrapperIsMadeStillEndsTheThemesLoading() throws Exception {
        loadedAtOnce();
        // With the worker inline, the scene finishes before the manager makes its wrapper, and the
        // theme must still leave its loading state.
        assertFalse(ThemeManager.getInstance().isLoading());
    }

    @Test
    public void theFrameLoopDestroysAReleasedOverlaysScene300msLater() throws Exception {
        ShaderEffect wrapper = loadedAtOnce().getWrapperEffect();
        // The scene manager is private to OverlayRenderer, so it is read by reflection from the
        // wrapper's view.
        Field animator = OverlayRenderer.class.getDeclaredField("sceneManager");
        animator.setAccessible(true);
        SoundSceneManager scene = (SoundSceneManager) animator.get(wrapper.getView());
        GlEngine.create(RuntimeEnvironment.getApplication(), false);
        wrapper.onRelease();
        // The scene must survive the first 200 frames after the release and be unloaded by frame
        // 400.
        Start.runFrames(200);
        assertTrue(scene.isLoaded());
        Start.runFrames(200);
        assertFalse(scene.isLoaded());
    }

    /** Nothing in the program sets KeyClickEffect's label or mute yet, so the test sets them. */
    private static void set(KeyClickEffect click, String field, Object value) throws Exception {
        Field f = KeyClickEffect.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(click, value);
    }

    /**
     * Reads a private KeyClickEffect field the same way set writes one.
     */
    private static Object get(KeyClickEffect click, String field) throws Exception {
        Field f = KeyClickEffect.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(click);
    }

    /** The colour the manager fills its background with. */
    private static int background(GlEffectManager manager) {
        // Starts transparent, so a manager that never calls drawColor gives Color.TRANSPARENT.
        final int[] filled = {Color.TRANSPARENT};
        manager.drawBackground(new Canvas() {
            @Override
            public void drawColor(int color) {
                filled[0] = color;
            }
        });
        return filled[0];
    }
}
