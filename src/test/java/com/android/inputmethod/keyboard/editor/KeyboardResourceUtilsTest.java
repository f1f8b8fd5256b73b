/*
 * Checks keyboard sizes taken from resources. The default height is compared with a formula built
 * from the display metrics. The landscape height is held between the configured minimum and
 * maximum fractions of the screen height. Device overrides are looked up from build properties.
 */
package com.android.inputmethod.keyboard.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.cmcm.keyboard.keyboard.R;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class KeyboardResourceUtilsTest {

    @Test
    public void sizeComesFromTheDefaultHeightWithinTheScreenFractions() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Expected height: 205.6 dp capped at 46% of the screen height, then raised to at least
        // 61.8% of the width and truncated. Example: density 2 on a 720 by 1280 screen gives
        // min(411.2, 588.8) = 411.2, then max with 444.96, so 444.
        float height = Math.min(205.6f * dm.density, 0.46f * dm.heightPixels);
        height = Math.max(height, 0.618f * dm.widthPixels);
        assertEquals((int) height, KeyboardResourceUtils.getKeyboardHeight(res));
        assertEquals(dm.widthPixels, KeyboardResourceUtils.getKeyboardWidth(res));
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land-xxhdpi")
    public void landscapeHeightStaysBetweenTheFractionsOfTheScreenHeight() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int screen = res.getDisplayMetrics().heightPixels;
        int height = KeyboardResourceUtils.getKeyboardHeight(res);
        // The screen height is given as both bases, turning the fractions into pixels.
        assertTrue(height <= res.getFraction(R.fraction.config_max_keyboard_height, screen, screen));
        assertTrue(height >= res.getFraction(R.fraction.config_min_keyboard_height, screen, screen));
    }

    @Test
    public void overrideNeedsEveryConditionToMatch() {
        HashMap<String, String> build = new HashMap<>();
        build.put("MODEL", "AB-1");
        build.put("BRAND", "acme");
        assertEquals("250", KeyboardResourceUtils.findOverrideValue(build,
                new String[] {"MODEL=XY.*,300", "MODEL=AB.*:BRAND=acme,250", "MODEL=AB.*,200"}));
        // AB does not match AB-1, so a pattern must match the whole property value; when no entry
        // matches, the result is null.
        assertNull(KeyboardResourceUtils.findOverrideValue(build, new String[] {"MODEL=AB,250"}));
    }
}
