/*
 * Checks that a theme folder with a sounds directory makes SoundManager play a key's own sample,
 * and the theme's standard sample for a key that has none. The app context, keyboard settings and
 * ThemeManager must be initialised before the theme is built on a temporary folder. Reflection
 * then reads SoundManager's private pool and id map. The test waits for initialize to replace the
 * id map, plays key codes, and tells the shadow pool which paths finished loading.
 * DescriptorSoundPool lets samples loaded from a file descriptor register under the text they
 * contain.
 */
package com.android.inputmethod.sound;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;

import com.android.inputmethod.theme.Theme;
import com.android.inputmethod.theme.ThemeManager;
import com.cmcm.keyboard.settings.KeyboardSettings;
import com.lantavel.common.utils.AppContext;
import com.lantavel.preview.keyboard.KeyboardPreviewConfig;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

    @Test
    @Config(shadows = SoundManagerTest.DescriptorSoundPool.class)
    public void themeWithSoundsPlaysItsSampleForTheKey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(context);
        KeyboardSettings.init(new KeyboardPreviewConfig());
        ThemeManager.getInstance().init(context);
        // space.wav stays empty and is later looked up by its absolute path. standard.wav holds
        // the text "standard", which becomes its path once DescriptorSoundPool loads it from a
        // descriptor.
        File dir = Files.createTempDirectory("theme").toFile();
        File space = new File(dir, "sounds/space.wav");
        space.getParentFile().mkdirs();
        space.createNewFile();
        Files.write(new File(dir, "sounds/standard.wav").toPath(), "standard".getBytes());
        ThemeManager.getInstance().setTheme(new Theme(context, dir.getPath(), false));
        // The flag must be set by setTheme alone, or the sound checks below would test the default
        // sounds instead.
        assertTrue(ThemeManager.getInstance().customSoundEnabled);

        Field pool = SoundManager.class.getDeclaredField("soundPool");
        Field ids = SoundManager.class.getDeclaredField("soundIds");
        pool.setAccessible(true);
        ids.setAccessible(true);
        // The old map is kept so the loop below can see when initialize has put a new one in
        // place, waiting at most 500 tries of 10 ms.
        Object earlier = ids.get(SoundManager.getInstance());
        SoundManager.initialize(context);
        for (int i = 0; i < 500 && ids.get(SoundManager.getInstance()) == earlier; i++) {
            Thread.sleep(10);
        }
        SoundPool soundPool = (SoundPool) pool.get(SoundManager.getInstance());
        // Key code 32 is played before its sample is reported loaded, so the poll below succeeds
        // only if the play goes through once the load notice arrives.
        SoundManager.getInstance().playKeySound(32);
        shadowOf(soundPool).notifyPathLoaded(space.getAbsolutePath(), true);
        for (int i = 0; i < 500 && !shadowOf(soundPool).wasPathPlayed(space.getAbsolutePath()); i++) {
            Thread.sleep(10);
        }
        assertTrue(shadowOf(soundPool).wasPathPlayed(space.getAbsolutePath()));

        // Clearing the record keeps the earlier play of space.wav from counting for key code 0,
        // which must not reach that sample.
        shadowOf(soundPool).clearPlayed();
        SoundManager.getInstance().playKeySound(0);
        assertFalse(shadowOf(soundPool).wasPathPlayed(space.getAbsolutePath()));

        // 'go' has no sample of its own: the theme's standard one plays.
        SoundManager.getInstance().playKeySound(10);
        // The fallback sample is found under "standard", the text read from its file by the
        // shadow's descriptor load.
        shadowOf(soundPool).notifyPathLoaded("standard", true);
        for (int i = 0; i < 500 && !shadowOf(soundPool).wasPathPlayed("standard"); i++) {
            Thread.sleep(10);
        }
        assertTrue(shadowOf(soundPool).wasPathPlayed("standard"));
    }

    /** Loads a sample from a descriptor, which Robolectric's pool can't, under the file's text as its path. */
    @Implements(SoundPool.class)
    public static class DescriptorSoundPool extends ShadowSoundPool {
        /**
         * Reads exactly length bytes from the descriptor and passes them, as a string, to the
         * path-based load, so a file's contents become its path in the shadow's records.
         */
        @Implementation
        protected int load(FileDescriptor fd, long offset, long length, int priority) throws IOException {
            byte[] text = new byte[(int) length];
            new FileInputStream(fd).read(text);
            return load(new String(text), priority);
        }
    }
}
