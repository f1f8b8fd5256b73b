package com.lantavel.preview.keyboard;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.InputMethodSubtype;

import com.lantavel.common.utils.AppContext;
import com.lantavel.preview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyboardPreviewConfigTest {

    @Test
    public void scaleSetsTheKeyboardHeightAndTheSubtypeIsUsEnglish() {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        KeyboardPreviewConfig config = new KeyboardPreviewConfig();
        config.setScale(1.5f);
        assertEquals(129, config.getKeyboardHeight());
        assertEquals("com.lantavel.preview", config.getPackageName());

        InputMethodSubtype subtype = config.createDefaultSubtype("voice", "fr");
        assertEquals("en_US", subtype.getLocale());
        assertEquals("keyboard", subtype.getMode());
        assertEquals(-921088104, subtype.hashCode());
        assertEquals(R.string.subtype_generic, subtype.getNameResId());
        assertEquals(true, subtype.isAsciiCapable());
    }
}
