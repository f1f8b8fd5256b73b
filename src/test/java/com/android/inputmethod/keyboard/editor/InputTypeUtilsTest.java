/*
 * Checks the input type helpers on EditorInfo objects made by a small helper. It covers which
 * fields count as email, URI or password fields, and how the IME action follows from the options,
 * the label and the no-enter flag. It also checks when a URI field with the go action turns off
 * enter.
 */
package com.android.inputmethod.keyboard.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputTypeUtilsTest {

    /**
     * Sets only the package, input type and IME options; actionLabel stays null.
     */
    private static EditorInfo editor(String pkg, int inputType, int imeOptions) {
        EditorInfo info = new EditorInfo();
        info.packageName = pkg;
        info.inputType = inputType;
        info.imeOptions = imeOptions;
        return info;
    }

    @Test
    public void emailAndUriFieldsNeedTheTextClass() {
        assertTrue(InputTypeUtils.isEmailAddressField(editor("a", InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS, 0)));
        // The email variation alone is not enough: with the number class the field is not an email
        // field, and a null editor gives false rather than an error.
        assertFalse(InputTypeUtils.isEmailAddressField(editor("a", InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, 0)));
        assertFalse(InputTypeUtils.isEmailAddressField(null));
        assertTrue(InputTypeUtils.isUriField(editor("a", InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_URI, 0)));
        // Takes the variation bits alone, without a class.
        assertTrue(InputTypeUtils.isEmailVariation(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
    }

    @Test
    public void passwordsAreSecureWhateverTheirFlags() {
        // The no-suggestions flag does not hide the password variation.
        assertTrue(InputTypeUtils.isSecureInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS));
        assertTrue(InputTypeUtils.isSecureInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_VARIATION_PASSWORD));
        assertFalse(InputTypeUtils.isSecureInputType(InputType.TYPE_CLASS_TEXT));
    }

    @Test
    public void imeActionHonoursNoEnterFlagThenLabel() {
        EditorInfo info = editor("a", InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEARCH);
        assertEquals(EditorInfo.IME_ACTION_SEARCH, InputTypeUtils.getImeAction(info));
        info.actionLabel = "Find";
        // A non-null label changes the result to 256 while the search action is still in the
        // options.
        assertEquals(256, InputTypeUtils.getImeAction(info));
        info.imeOptions |= EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        // The no-enter flag wins over both the label and the action.
        assertEquals(EditorInfo.IME_ACTION_NONE, InputTypeUtils.getImeAction(info));
    }

    @Test
    public void noEnterActionOnlyForTheBrowserAddressBar() {
        int uri = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        // Only the go action in this browser package turns off enter; the done action, or the same
        // field in another package, does not.
        assertTrue(InputTypeUtils.isNoEnterAction(editor("com.android.chrome", uri, EditorInfo.IME_ACTION_GO)));
        assertFalse(InputTypeUtils.isNoEnterAction(editor("com.android.chrome", uri, EditorInfo.IME_ACTION_DONE)));
        assertFalse(InputTypeUtils.isNoEnterAction(editor("com.whatsapp", uri, EditorInfo.IME_ACTION_GO)));
    }
}
