/*
 * Builds a keyboard for a 1000 by 400 pixel size with the voice key on and the language switch key
 * off. It then checks that the letter keys exist, that s has the expected position and size, and
 * which special key codes are present.
 */
package com.android.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.sound.InputSettings;
import com.cmcm.keyboard.settings.KeyboardSettings;
import com.lantavel.common.utils.AppContext;
import com.lantavel.preview.keyboard.KeyboardPreviewConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyboardBuilderTest {

    @Test
    public void layoutSetGivesTheSizedKeyboardWithTheEnabledKeys() {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(context);
        KeyboardSettings.init(new KeyboardPreviewConfig());
        KeyboardBuilder.KeyboardBuilderHelper builder =
                new KeyboardBuilder.KeyboardBuilderHelper(context, new EditorInfo());
        builder.setKeyboardSize(1000, 400);
        builder.setVoiceKeyEnabled(true);
        builder.setLanguageSwitchKeyEnabled(false);
        builder.setSubtype(InputSettings.getSubtype());
        Keyboard keyboard = builder.build().getKeyboard(0);

        for (char c : "heyalice".toCharArray()) {
            // The character itself is the failure message, so a missing key names itself.
            assertNotNull(String.valueOf(c), keyboard.getKey(c));
        }
        Key s = keyboard.getKey('s');
        // A 100 pixel key is a tenth of the 1000 pixel width, and y 100 puts s one key height
        // below the top.
        assertEquals(150, s.getX());
        assertEquals(100, s.getY());
        assertEquals(100, s.getWidth());
        assertEquals(100, s.getHeight());
        // After the voice and language switch settings above, code -7 must be on the keyboard and
        // -14 must not.
        assertNotNull(keyboard.getKey(-7));
        assertNull(keyboard.getKey(-14));
        // getKey is also called with int codes, so ' ' widens to 32 and finds the space key.
        assertEquals(32, keyboard.getKey(' ').getCode());
    }
}
