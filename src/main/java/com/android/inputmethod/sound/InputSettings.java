/*
 * Builds the keyboard's InputMethodSubtype on each call from the KeyboardSettings config, passing
 * "keyboard" and the current default locale's string form, such as "en_US"; nothing is cached.
 */
package com.android.inputmethod.sound;

import android.view.inputmethod.InputMethodSubtype;

import com.cmcm.keyboard.settings.KeyboardSettings;

import java.util.Locale;

public class InputSettings {
    /** The subtype the keyboard is built for: the host config's default one. */
    public static InputMethodSubtype getSubtype() {
        return KeyboardSettings.getInstance().getConfig()
                .createDefaultSubtype("keyboard", Locale.getDefault().toString());
    }
}
