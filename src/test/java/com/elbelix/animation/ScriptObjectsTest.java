/*
 * Drives small script-callable objects through their execute(name, args) commands and their direct
 * methods, checking the numbers each step gives. Covered here are SpeedInterpolator,
 * SineWaveGenerator, AngleUtils, ValueInterpolator, TimingAnimationData, Easer, NumberCounter,
 * SoundPlugin over a shadowed SoundPool, and ScriptTimer driven by GL frames and event-manager
 * updates.
 */
package com.elbelix.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import org.robolectric.RuntimeEnvironment;

import com.cmcm.gl.engine.c3dengine.GLEngine;
import com.dalravik.scene.SoundPlugin;
import com.dalravik.scene.ThemeScene;
import com.dalravik.scene.engine.theme.IconGroup;
import com.dalravik.scene.engine.theme.ResourceRef;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.ScriptTarget;

@RunWith(RobolectricTestRunner.class)
public class ScriptObjectsTest {

    /**
     * Wraps a float as a script parameter.
     */
    private static ParameterObject f(float v) {
        return new ParameterObject(v);
    }

    @Test
    public void speedInterpolatorEasesTowardItsTargetWithinLimits() {
        SpeedInterpolator si = new SpeedInterpolator();
        // Speed 0.5 closes half the gap each step: the first target of 0 sets the start, so 0 → 5
        // → 7.5 toward 10.
        si.execute("setSpeed", f(0.5f));
        si.execute("setTargetValue", f(0));
        si.execute("setTargetValue", f(10));
        si.execute("step", (ParameterObject[]) null);
        assertEquals(5f, si.execute("getValue").mFValue, 0f);
        si.execute("step", (ParameterObject[]) null);
        assertEquals(7.5f, si.execute("getValue").mFValue, 0f);

        SpeedInterpolator limited = new SpeedInterpolator();
        limited.execute("setLimitRange", f(-30), f(30));
        limited.execute("setTargetValue", f(0));
        limited.execute("setTargetValue", f(50));
        // A target of 50 is past the +30 limit, so the value stops at 30, and the 20 left over
        // becomes the offset taken off later targets: 40 − 20 = 20, then 30 − 20 = 10.
        limited.execute("step", (ParameterObject[]) null);
        assertEquals(30f, limited.getValue(), 0f);
        limited.execute("setTargetValue", f(40)); // offset is now 20: a target of 20 is in range
        limited.execute("step", (ParameterObject[]) null);
        assertEquals(20f, limited.getValue(), 0f);
        limited.execute("setTargetValueRotation", f(-330)); // taken as 30, nearer the offset
        limited.execute("step", (ParameterObject[]) null);
        assertEquals(10f, limited.getValue(), 0f);
    }

    @Test
    public void sineWaveStartsAtZeroAndFoldsWithoutReverse() {
        SineWaveGenerator wave = new SineWaveGenerator();
        // At frequency 500 and amplitude 2, the first step gives 0 and the second gives 2·sin of
        // one step's phase.
        wave.execute("setFrequency", f(500));
        wave.execute("setAmplitude", f(2));
        wave.execute("step", (ParameterObject[]) null);
        assertEquals(0f, wave.execute("getValue").mFValue, 0f);
        wave.execute("step", (ParameterObject[]) null);
        assertEquals(2 * Math.sin(0.20943951), wave.getValue(), 1e-5);
        wave.execute("setReverse", new ParameterObject(false));
        wave.execute("setFrequency", f(-500));
        // With reverse off and a negative frequency, the value must still be positive after two
        // more steps.
        wave.execute("step", (ParameterObject[]) null);
        wave.execute("step", (ParameterObject[]) null);
        assertTrue(wave.getValue() > 0);
    }

    @Test
    public void smallScriptObjects() {
        // 350 is taken as −10, the form nearest to 10; from 0, a turn of exactly 180 is expected
        // as −180.
        assertEquals(-10f, AngleUtils.nearestAngle(10, 350), 0f);
        assertEquals(-180f, new AngleUtils().execute("nextAngle", f(0), f(180)).mFValue, 0f);

        ValueInterpolator vi = new ValueInterpolator();
        vi.execute("setStartValue", f(10));
        vi.execute("setEndValue", f(20));
        // 10 + 0.25 × (20 − 10) = 12.5.
        assertEquals(12.5f, vi.execute("getValue", f(0.25f)).mFValue, 0f);

        TimingAnimationData frames = new TimingAnimationData();
        // X has two frames (1, 2) and Y one frame (5).
        frames.setKeyFrames(new java.util.ArrayList<>(java.util.List.of("X", "Y")),
                new java.util.ArrayList<>(java.util.List.of("1,2", "5")), 1);
        StringBuilder xs = new StringBuilder();
        // Each pass reads X and Y and only then steps, so the first pair is the initial frame: X
        // reads 1, 2, 1, 2, 2 while Y reads 5 every time.
        for (int i = 0; i < 5; i++, frames.execute("step", (ParameterObject[]) null)) {
            xs.append((int) frames.getValue("X")).append((int) frames.execute("getValue", new ParameterObject("string", "Y")).mFValue);
        }
        assertEquals("1525152525", xs.toString()); // once over again, then the last frame stays

        Easer easer = new Easer();
        easer.setFactor(0.5f);
        easer.setTarget(8);
        easer.update();
        easer.update();
        // Factor 0.5 toward 8: 0 → 4 → 6.
        assertEquals(6f, easer.getValue(), 0f);
    }

    @Test
    public void soundPluginPlaysALoadedSampleByName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IconGroup group = new IconGroup();
        // Both samples sit in the 3DSounds group, the config key init is given.
        group.items.add(new ResourceRef("tap", "audio", "/theme/tap.ogg"));
        group.items.add(new ResourceRef("click", "audio", "/theme/click.ogg"));
        HashMap<String, Object> configs = new HashMap<>();
        configs.put("3DSounds", group);
        SoundPlugin plugin = new SoundPlugin(context);
        plugin.init(configs);
        // Only click is reported loaded, so playing tap plays nothing.
        ShadowSoundPool pool = loadedPool(plugin, "/theme/click.ogg");
        plugin.execute("play", new ParameterObject("string", "tap"));
        assertFalse(pool.wasPathPlayed("/theme/tap.ogg"));
        // The command name paly plays click here as well.
        plugin.execute("paly", new ParameterObject("string", "click"));
        assertTrue(pool.wasPathPlayed("/theme/click.ogg"));

        pool.clearPlayed();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // In silent ringer mode, play plays nothing.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        plugin.execute("play", new ParameterObject("string", "click"));
        assertFalse(pool.wasPathPlayed("/theme/click.ogg"));

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        plugin.release();
        plugin.init(configs);
        // The field is read again after release and init, so the shadow matches whichever pool the
        // plugin now holds.
        pool = loadedPool(plugin, "/theme/click.ogg");
        plugin.execute("play", new ParameterObject("string", "click"));
        assertTrue("plays again after release and init", pool.wasPathPlayed("/theme/click.ogg"));
    }

    /** The plugin's pool, once the sample at the path has loaded on the plugin's loader thread. */
    private static ShadowSoundPool loadedPool(SoundPlugin plugin, String path) throws Exception {
        // soundPool is private, so it is read by reflection.
        Field field = SoundPlugin.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(plugin));
        // notifyPathLoaded throws until the plugin's loader thread has loaded that path, so it is
        // retried every 10 ms for up to 200 tries; if it never succeeds, the pool is still
        // returned and the play checks fail.
        for (int i = 0; i < 200; i++) {
            try {
                pool.notifyPathLoaded(path, true);
                break;
            } catch (RuntimeException notLoadedYet) {
                Thread.sleep(10);
            }
        }
        return pool;
    }

    @Test
    public void aStartOnceTimerRunsOnceForEachStart() {
        final List<String> calls = new ArrayList<>();
        // The target records each function name it is asked to call.
        ScriptTarget target = new ScriptTarget() {
            @Override
            public ParameterObject callFunction(int context, String function) {
                calls.add(function);
                return null;
            }
        };
        ThemeScene scene = new ThemeScene(RuntimeEnvironment.getApplication(), null);
        ScriptTimer timer = new ScriptTimer();
        timer.setHost(scene);
        timer.setTarget(target);
        // Two startOnce calls, three frames each, must give exactly two tick calls: one per start,
        // not one per frame.
        for (int start = 0; start < 2; start++) {
            timer.execute("startOnce", new ParameterObject("string", "tick"));
            for (int frame = 0; frame < 3; frame++) {
                // Each frame runs the GL queue and then the scene's event update, the same pair a
                // hosted scene gets.
                GLEngine.getInstance().runFrame();
                scene.getEventManager().update();
            }
        }
        assertEquals(List.of("tick", "tick"), calls);
        timer.execute("unint", (ParameterObject[]) null);
    }

    @Test
    public void numberCounterCountsTowardItsTargetOnePartAFrame() {
        NumberCounter counter = new NumberCounter();
        // From 20 toward 80 in 30 parts: (80 − 20) / 30 = 2 a frame, so one frame shows 22.0.
        counter.targetValue = 80;
        counter.setCurrentValue(20);
        counter.startCounting(30);
        counter.onDrawStart();
        assertEquals("22.0", counter.getText());
        // Forty more frames pass the 29 still needed, and the text stays at 80.0 with no
        // overshoot.
        for (int i = 0; i < 40; i++) counter.onDrawStart();
        assertEquals("80.0", counter.getText());
        counter.targetValue = 0;
        // The test expects a restart toward 0 to leave the text at 80.0 after a frame.
        counter.startCounting(30);
        counter.onDrawStart();
        assertEquals("80.0", counter.getText());
    }
}
