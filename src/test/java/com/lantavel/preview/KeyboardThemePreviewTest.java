/*
 * Runs the keyboard preview end to end: Start installs a theme, launches the preview and starts
 * the GL surface, which the tests then step frame by frame. Key presses are read back from the log
 * lines under the BaseKeyboardView tag. The tests check the view tree and its sizes, the greeting
 * typed over time followed by a real touch, and layout at half screen width, also after attaching
 * to a second parent. They also check that a physics layer's gravity follows a gravity sensor only
 * while the activity is resumed.
 */
package com.lantavel.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.inputmethod.keyboard.BaseKeyboardView;
import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.glEffect.GlEffectManager;
import com.android.inputmethod.keyboard.glEffect.element.EffectConfig;
import com.android.inputmethod.keyboard.glEffect.element.EffectContext;
import com.android.inputmethod.keyboard.glEffect.element.LayerEffectFactory;
import com.android.inputmethod.keyboard.glEffect.element.TouchHandler;
import com.android.inputmethod.keyboard.glEffect.view.EffectView;
import com.android.inputmethod.theme.Theme;
import com.android.inputmethod.theme.ThemeManager;
import com.badlogic.gdx.math.Vector2;
import com.cmcm.gl.engine.GlEngine;
import com.cmcm.gl.engine.c3dengine.physics.scene.PhysicsScene;
import com.cmcm.gl.view.GLView;
import com.cmcm.gl.view.GLViewGroup;
import com.cmcm.gl.widget.GLImageView;
import com.cmcm.keyboard.settings.KeyboardSettings;
import com.lantavel.common.utils.AppContext;
import com.lantavel.preview.keyboard.KeyboardPreviewActivity;
import com.lantavel.preview.keyboard.KeyboardPreviewConfig;
import com.lantavel.preview.view.FakeSuggestionContainer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The launcher test counts key presses, so it runs first: ThemeManager keeps a preview's listener. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class KeyboardThemePreviewTest {

    /**
     * ShadowLog keeps every line logged so far, so this list only grows; an index counts presses
     * since the first one.
     */
    private static List<String> presses() {
        List<String> presses = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BaseKeyboardView")) {
            presses.add(item.msg);
        }
        return presses;
    }

    @Test
    public void launcherShowsThePreviewTypesTheGreetingThenTakesRealPresses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Start.installTheme(context);
        Start.launch(context);
        Start.startSurface();
        // The root holds an image as its first child, the effect view as bg_view, and a suggestion
        // strip with three children.
        GLView root = GlEngine.getInstance().getViewRoot().getView();
        assertTrue(((GLViewGroup) root).getChildAt(0) instanceof GLImageView);
        assertTrue(root.findViewById(R.id.bg_view) instanceof EffectView);
        assertEquals(3, ((FakeSuggestionContainer) root.findViewById(R.id.suggestion_strip_view_group)).getChildCount());
        BaseKeyboardView keyboard = (BaseKeyboardView) root.findViewById(R.id.keyboard_view);

        // No press in the first 900 frames, one by 1000, seven by 2800 and all eight letters by
        // 3100.
        Start.runFrames(900);
        assertEquals(0, presses().size());
        // The background's parent spans the keyboard's width and its height plus the toolbar
        // strip, and the background fills that height.
        GLView background = root.findViewById(R.id.bg_view);
        GLViewGroup group = background.getParent();
        assertEquals(keyboard.getWidth(), group.getWidth());
        assertEquals(keyboard.getHeight() + context.getResources().getDimensionPixelSize(
                R.dimen.config_suggestions_strip_toolbar_height), group.getHeight());
        assertEquals(group.getHeight(), background.getHeight());
        Start.runFrames(100);
        assertEquals(1, presses().size());
        Start.runFrames(1800);
        assertEquals(7, presses().size());
        Start.runFrames(300);
        assertEquals("[simulated press h, simulated press e, simulated press y, simulated press a, "
                + "simulated press l, simulated press i, simulated press c, simulated press e]", presses().toString());
        View surface = GlEngine.getInstance().getRootView();

        Key g = keyboard.getKeyboard().getKey('g');
        // The keyboard sits at the bottom of the surface, so surface height − keyboard height +
        // the key's y, plus 5, lands inside g, as does x + 5.
        float y = surface.getHeight() - keyboard.getHeight() + g.getY() + 5;
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, g.getX() + 5, y, 0));
        assertEquals("press g", presses().get(8));
    }

    @Test
    public void parentHalfTheScreenWideHoldsAHalfSizeKeyboardAgainAfterASecondAttach() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.getInstance().init(activity);
        FrameLayout parent = new FrameLayout(activity);
        // Width 160; the height of −1 is MATCH_PARENT.
        activity.setContentView(parent, new ViewGroup.LayoutParams(160, -1));
        KeyboardThemePreview preview = new KeyboardThemePreview(activity);
        preview.attachTo(parent);
        // The main looper is idled so attach and layout work posted to it runs before the sizes
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        GLView keyboard = GlEngine.getInstance().getViewRoot().getView().findViewById(R.id.keyboard_view);
        // 205.6 dp on Robolectric's 320-px mdpi screen, halved; the strip is 40 dp halved.
        assertEquals(160, keyboard.getWidth());
        assertEquals(102, keyboard.getHeight());
        // The parent is keyboard plus strip: 102 + 20 = 122.
        assertEquals(122, keyboard.getParent().getHeight());
        assertEquals(160, keyboard.getParent().getWidth());
        // Attached again, the same engine's surface moves to the new parent with a new preview.
        FrameLayout second = new FrameLayout(activity);
        activity.setContentView(second, new ViewGroup.LayoutParams(160, -1));
        preview.attachTo(second);
        shadowOf(Looper.getMainLooper()).idle();
        // The engine's root view itself moves to the second parent, while the keyboard view is a
        // new instance of the same size.
        assertTrue(GlEngine.getInstance().getRootView().getParent() == second);
        GLView rebuilt = GlEngine.getInstance().getViewRoot().getView().findViewById(R.id.keyboard_view);
        assertTrue(rebuilt != keyboard);
        assertEquals(160, rebuilt.getWidth());
        assertEquals(102, rebuilt.getHeight());
        // The theme's load ends and the engine's scale is 1 again before the next test.
        for (int i = 0; i < 1000 && ThemeManager.getInstance().isLoading(); i++) {
            Thread.sleep(10);
        }
        KeyboardSettings.init(new KeyboardPreviewConfig());
    }

    @Test
    public void physicsLayersGravityFollowsTheSensorWhileThePreviewShows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The gravity sensor is added to the shadow manager before the activity is built.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(sensor);
        Start.installTheme(context);
        ActivityController<KeyboardPreviewActivity> activity = Robolectric.buildActivity(KeyboardPreviewActivity.class).setup();
        // Waits up to about 10 s for the theme load to finish.
        for (int i = 0; i < 1000 && ThemeManager.getInstance().isLoading(); i++) {
            Thread.sleep(10);
        }
        Start.startSurface();
        // The physics layer is built from the effect_theme test resources with type 21 and
        // phys/scene.json.
        Theme theme = new Theme(context, getClass().getResource("/effect_theme").getPath(), false);
        EffectConfig physics = new EffectConfig();
        physics.type = 21;
        physics.path = "phys/scene.json";
        GlEffectManager effects = ThemeManager.getInstance().getTheme().getEffectManager();
        TouchHandler image = LayerEffectFactory.create(new EffectContext(effects, theme), theme, physics);
        // The tilt (3, −9.8) is expected as gravity (−3, 9.8), and down (0, 9.8) as (0, −9.8):
        // both axes flip sign.
        SensorEvent tilt = SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {3, -9.8f, 0}).build();
        SensorEvent down = SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {0, 9.8f, 0}).build();
        sensors.sendSensorEventToListeners(tilt);
        Start.runFrames(100);
        assertTrue(gravity(image).epsilonEquals(-3, 9.8f, 0.001f));
        sensors.sendSensorEventToListeners(down);
        Start.runFrames(100);
        assertTrue(gravity(image).epsilonEquals(0, -9.8f, 0.001f));
        // While paused, the tilt is ignored and gravity keeps the last value; after resume the
        // same tilt applies again.
        activity.pause();
        sensors.sendSensorEventToListeners(tilt);
        Start.runFrames(100);
        assertTrue(gravity(image).epsilonEquals(0, -9.8f, 0.001f));
        activity.resume();
        sensors.sendSensorEventToListeners(tilt);
        Start.runFrames(100);
        assertTrue(gravity(image).epsilonEquals(-3, 9.8f, 0.001f));
    }

    private static Vector2 gravity(TouchHandler physics) throws Exception {
        // gravity is private to PhysicsScene, so it is read by reflection from the layer's view,
        // which must be a PhysicsScene.
        Field gravity = PhysicsScene.class.getDeclaredField("gravity");
        gravity.setAccessible(true);
        return (Vector2) gravity.get(physics.getView());
    }
}
