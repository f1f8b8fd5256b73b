/*
 * Takes the first handler of the shipped theme's core layer and replaces its UniformShader with a
 * subclass built from the same sources. The subclass's setters record each argument in a map keyed
 * by uniform name. Each test then draws and reads the map: the config's uniforms on every draw,
 * and touch points as a trail, newest first, with an intensity per slot.
 */
package com.android.inputmethod.keyboard.glEffect.element;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.android.inputmethod.theme.Theme;
import com.android.inputmethod.theme.ThemeManager;
import com.cmcm.keyboard.settings.KeyboardSettings;
import com.lantavel.common.utils.AppContext;
import com.lantavel.preview.keyboard.KeyboardPreviewConfig;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shipped glow layer's shader: what it is asked to send (under Robolectric GL sends nothing). */
@RunWith(RobolectricTestRunner.class)
public class UniformShaderTest {
    /**
     * Maps uniform name to the last value sent; it is cleared between draws so that a later read
     * shows only what that draw sent.
     */
    private final Map<String, Object> sent = new HashMap<>();
    private TouchHandler glow;

    @Before
    public void setUp() {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        KeyboardSettings.init(new KeyboardPreviewConfig());
        Theme theme = new Theme(RuntimeEnvironment.getApplication(), ThemeManager.THEME_FOLDER, true);
        // Checks that handler 0 really draws with a UniformShader before that shader is swapped.
        glow = theme.getEffectManager().getCoreLayer().getHandlers().get(0);
        assertTrue(glow.getView().getCustomShader() instanceof UniformShader);
        String[] sources = theme.getShaderSources(glow.getConfig().vertexShaderName, glow.getConfig().fragmentShaderName);
        glow.getView().setCustomShader(new UniformShader(sources[0], sources[1]) {
            public void setResolution(int width, int height) {
                sent.put("u_resolution", width + "x" + height);
            }

            public void setTime(float time) {
                sent.put("u_time", time);
            }

            public void setColors(float[] colors) {
                sent.put("u_colors", colors);
            }

            public void setFloatParams(float[] params) {
                sent.put("u_floatparams", params);
            }

            public void setTouches(int size, float[] touches) {
                // Cloned so the map keeps this draw's values even if the passed array is refilled
                // later.
                sent.put("u_touches", touches.clone());
            }

            public void setIntensities(float[] intensities) {
                sent.put("u_intensities", intensities.clone());
            }

            public void setScale(float scale) {
                sent.put("u_scale", scale);
            }
        });
    }

    @Test
    public void theConfigsUniformsAreSentOnEachDraw() {
        com.cmcm.gl.engine.batch.item.ShapeClipItem clip = com.cmcm.gl.engine.batch.item.ShapeClipItem.obtain();
        // Only the width is set; the test expects 320x200, so the height does not come from this
        // clip.
        clip.width = 320;
        glow.prepareFrame(null, clip);
        glow.getView().dispatchDraw();
        assertEquals("320x200", sent.get("u_resolution"));
        assertEquals(0f, sent.get("u_time"));
        assertArrayEquals(glow.getConfig().colors, (float[]) sent.get("u_colors"), 0);
        assertArrayEquals(new float[] {0.5f, 1}, (float[]) sent.get("u_floatparams"), 0);
        // Fifteen floats are five slots of three, matching the five intensities checked in the
        // touch test.
        assertEquals(15, ((float[]) sent.get("u_touches")).length);
        assertEquals(1f, sent.get("u_scale"));
        // With colorsSource cleared, the next draw no longer calls setColors.
        glow.getConfig().colorsSource = null;
        sent.clear();
        glow.getView().dispatchDraw();
        assertEquals(null, sent.get("u_colors"));
    }

    @Test
    public void touchesLeaveATrailNewestFirstWithTheSuggestionFlag() {
        glow.getView().dispatchDraw();
        // The view moves to 10, -20 after a draw, so trail points are stored as x minus 10 and the
        // negated y minus 20.
        glow.getView().position().set(10, -20, 0);
        glow.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 30, 0), true);
        glow.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 40, 0), true);
        glow.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 40, 0), true);
        glow.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 6, 0), false);
        glow.getView().dispatchDraw();
        float[] touches = (float[]) sent.get("u_touches");
        // Newest first: the last down at 5, 6 gives -5, -26, and the earlier touch, dragged by the
        // move to 60, 40, gives 50, -60. The up adds no point, and the empty third slot holds
        // -9999.
        assertArrayEquals(new float[] {-5, -26, 50, -60}, new float[] {touches[0], touches[1], touches[3], touches[4]}, 0);
        assertEquals(-9999f, touches[8], 0);
        // Only the slot from touches flagged true gets intensity 1.
        assertArrayEquals(new float[] {0, 1, 0, 0, 0}, (float[]) sent.get("u_intensities"), 0);
    }
}
