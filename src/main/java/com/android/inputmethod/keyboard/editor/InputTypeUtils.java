/*
 * Classifies an editor's input type and IME options into yes/no answers: password or secure
 * fields, email and URI fields, and the editor's action. Most checks mask the input type down to
 * its class and variation bits before comparing, so flag bits do not affect them. getImeAction
 * feeds resolveAppKeyboardType, which checks a fixed list of application package names against the
 * field's input type and action and caches one integer code for the last EditorInfo seen;
 * isNoEnterAction reads that code. The cache is static state shared by every caller.
 */
package com.android.inputmethod.keyboard.editor;

import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

/**
 * This class contains a minor helper to handle {@link EditorInfo}.
 */
public final class InputTypeUtils implements InputType {

    private final static int sTextVariations[] = new int[]{
            InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            InputType.TYPE_TEXT_VARIATION_PASSWORD,
            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
            InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD,
            InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
    };
    /**
     * Identity cache for resolveAppKeyboardType: the last EditorInfo object passed in and the code
     * computed for it. -1 means no package rule matched and is also the starting value, so a first
     * call with null returns -1 straight from the cache.
     */
    private static EditorInfo sLastEditorInfo;
    private static int sCachedAppKeyboardType = -1;

    /**
     * Compares the whole value, so the caller must pass only the variation bits: TYPE_CLASS_TEXT |
     * TYPE_TEXT_VARIATION_EMAIL_ADDRESS (0x21) is not equal to 0x20 and gives false.
     */
    public static boolean isEmailVariation(final int inputType) {
        return inputType == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS ||
                isWebEmailVariation(inputType);
    }

    private static boolean isWebEmailVariation(final int inputType) {
        return inputType == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
    }

    /**
     * Exact equality, so it expects a value already stripped of flag bits, as isSecureInputType
     * does before calling it; the same holds for the web and number password checks.
     */
    private static boolean isPasswordType(int inputType) {
        return inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Masks off flag bits itself, so a text field with TYPE_TEXT_FLAG_NO_SUGGESTIONS still counts.
     * A number-class field with the same variation value does not, because the class bits differ.
     */
    public static boolean isVisiblePasswordType(int inputType) {
        return (inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION))
                == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    private static boolean isWebPasswordType(int inputType) {
        return inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
    }

    public static boolean isSecureInputType(int editorInfoType) {
        // Keeps only class and variation bits: 0x80081 (text, password, no-suggestions flag)
        // becomes 0x81 and matches isPasswordType. A visible-password type is not among the three
        // checks and returns false here.
        final int inputType = editorInfoType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return isPasswordType(inputType)
                || isWebPasswordType(inputType)
                || isNumberPasswordType(inputType);
    }

    private static boolean isNumberPasswordType(int inputType) {
        // Requires the number class; the text-class password variations are handled by the two
        // checks above.
        return inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    public static boolean isEmailAddressField(EditorInfo editorInfo) {
        // Null gives false. It requires the text class and then either email variation, and does
        // its own masking, so unlike isEmailVariation it accepts a full input type with flags.
        return (editorInfo != null) && ((editorInfo.inputType & InputType.TYPE_MASK_CLASS)
                == InputType.TYPE_CLASS_TEXT)
                && ((editorInfo.inputType & InputType.TYPE_MASK_VARIATION)
                == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || (editorInfo.inputType & InputType.TYPE_MASK_VARIATION)
                == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
    }

    /**
     * Same pattern as isEmailAddressField, for the URI variation; null gives false.
     */
    public static boolean isUriField(EditorInfo editorInfo) {
        return (editorInfo != null) && ((editorInfo.inputType
                & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) &&
                ((editorInfo.inputType & InputType.TYPE_MASK_VARIATION)
                        == InputType.TYPE_TEXT_VARIATION_URI);
    }

    /**
     * Precedence: the no-enter-action flag beats everything, then a non-null action label, then
     * the action bits of imeOptions. editorInfo must not be null, because its fields are read
     * directly.
     */
    public static int getImeAction(EditorInfo editorInfo) {
        if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return EditorInfo.IME_ACTION_NONE;
        }
        if (editorInfo.actionLabel != null) {
            // Custom action label.
            return 256;
        }
        // Note: this value should be one of EditorInfo.IME_ACTION_*.
        return editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
    }

    private static int resolveAppKeyboardType(EditorInfo editorInfo) {
        // Compares references, not contents: a different EditorInfo with identical fields is
        // resolved again, while the same object passed again after its fields change returns the
        // earlier code.
        if (editorInfo == sLastEditorInfo) {
            return sCachedAppKeyboardType;
        }
        // The reference is stored first; every branch below then overwrites the cached code, so
        // the pair matches once the method returns.
        sLastEditorInfo = editorInfo;

        // Rules are tried in order and the first match wins; each pairs a package name with
        // conditions on input type bits and the value from getImeAction. A null editor or an empty
        // package name gives -1.
        if (editorInfo != null && !TextUtils.isEmpty(editorInfo.packageName)) {
            if ("com.android.chrome".equals(editorInfo.packageName)
                    && (editorInfo.inputType & EditorInfo.TYPE_TEXT_VARIATION_URI) != 0
                    && getImeAction(editorInfo) == EditorInfo.IME_ACTION_GO) {
                sCachedAppKeyboardType = 1;
            } else if ("com.android.vending".equals(editorInfo.packageName)
                    && getImeAction(editorInfo) == EditorInfo.IME_ACTION_SEARCH) {
                sCachedAppKeyboardType = 3;
            } else if ("com.google.android.googlequicksearchbox".equals(editorInfo.packageName)
                    && (editorInfo.inputType & EditorInfo.TYPE_CLASS_TEXT) != 0
                    && getImeAction(editorInfo) == EditorInfo.IME_ACTION_SEARCH
                    && (editorInfo.hintText == null
                    || !editorInfo.hintText.toString().contains("App"))) {
                // This rule also requires the hint to be absent or not contain the text App; a
                // hint such as "Search Apps" moves on to the next rule.
                sCachedAppKeyboardType = 2;
            } else if ("com.facebook.orca".equals(editorInfo.packageName)
                    && (editorInfo.inputType & EditorInfo.TYPE_CLASS_TEXT) != 0
                    && (editorInfo.inputType & EditorInfo.TYPE_MASK_VARIATION) == 0
                    && getImeAction(editorInfo) == EditorInfo.IME_ACTION_NONE) {
                sCachedAppKeyboardType = 4;
            } else if ("com.facebook.mlite".equals(editorInfo.packageName)
                    && (editorInfo.inputType & EditorInfo.TYPE_CLASS_TEXT) != 0
                    && (editorInfo.inputType & EditorInfo.TYPE_MASK_VARIATION) == 0
                    && getImeAction(editorInfo) == EditorInfo.IME_ACTION_NONE) {
                sCachedAppKeyboardType = 14;
            } else if ("com.whatsapp".equals(editorInfo.packageName)
                    && (editorInfo.inputType & EditorInfo.TYPE_CLASS_TEXT) != 0
                    && (editorInfo.inputType & EditorInfo.TYPE_MASK_VARIATION) == 0
                    && getImeAction(editorInfo) == EditorInfo.IME_ACTION_NONE) {
                sCachedAppKeyboardType = 5;
            } else if ("com.facebook.katana".equals(editorInfo.packageName)
                    && (editorInfo.inputType & EditorInfo.TYPE_CLASS_TEXT) != 0
                    && (editorInfo.inputType & EditorInfo.TYPE_MASK_VARIATION) == 0
                    && getImeAction(editorInfo) == EditorInfo.IME_ACTION_SEARCH) {
                sCachedAppKeyboardType = 16;
            } else if ("com.facebook.lite".equals(editorInfo.packageName)
                    && (editorInfo.inputType & EditorInfo.TYPE_CLASS_TEXT) != 0
                    && (editorInfo.inputType & EditorInfo.TYPE_MASK_VARIATION) == 0
                    && getImeAction(editorInfo) == EditorInfo.IME_ACTION_SEARCH) {
                sCachedAppKeyboardType = 15;
            } else if ("com.instagram.android".equals(editorInfo.packageName)
                    && (editorInfo.inputType & EditorInfo.TYPE_CLASS_TEXT) != 0
                    && (editorInfo.inputType & EditorInfo.TYPE_MASK_VARIATION) == 0
                    && getImeAction(editorInfo) == EditorInfo.IME_ACTION_SEARCH) {
                sCachedAppKeyboardType = 17;
            } else if ("com.twitter.android".equals(editorInfo.packageName)
                    && (editorInfo.inputType & EditorInfo.TYPE_CLASS_TEXT) != 0
                    && (editorInfo.inputType & EditorInfo.TYPE_MASK_VARIATION) == 0
                    && getImeAction(editorInfo) == EditorInfo.IME_ACTION_SEARCH) {
                sCachedAppKeyboardType = 18;
            } else if (("com.airbnb.android".equals(editorInfo.packageName)
                    && (editorInfo.inputType & EditorInfo.TYPE_CLASS_TEXT) != 0
                    && getImeAction(editorInfo) == EditorInfo.IME_ACTION_SEARCH)
                    || ("com.expedia.bookings".equals(editorInfo.packageName)
                    && (editorInfo.inputType & EditorInfo.TYPE_CLASS_TEXT) != 0
                    && getImeAction(editorInfo) == EditorInfo.IME_ACTION_SEARCH)
                    || ("com.hcom.android".equals(editorInfo.packageName)
                    && (editorInfo.inputType & EditorInfo.TYPE_CLASS_TEXT) != 0
                    && getImeAction(editorInfo) == EditorInfo.IME_ACTION_NEXT)
                    || ("com.trivago".equals(editorInfo.packageName)
                    && (editorInfo.inputType & EditorInfo.TYPE_CLASS_TEXT) != 0
                    && getImeAction(editorInfo) == EditorInfo.IME_ACTION_SEARCH)
                    || ("com.hilton.android.hhonors".equals(editorInfo.packageName)
                    && (editorInfo.inputType & EditorInfo.TYPE_CLASS_TEXT) != 0
                    && getImeAction(editorInfo) == EditorInfo.IME_ACTION_DONE)
                    ) {
                // One code shared by five packages, each with its own required action: search for
                // three of them, next for one, done for one.
                sCachedAppKeyboardType = 11;
            } else if ("panda.keyboard.emoji.theme".equals(editorInfo.packageName)) {
                // This package gets code 0 with no condition on input type or action.
                sCachedAppKeyboardType = 0;
            } else {
                sCachedAppKeyboardType = -1;
            }
        } else {
            sCachedAppKeyboardType = -1;
        }
        return sCachedAppKeyboardType;
    }


    /**
     * True only when the resolved code is 1. Because it goes through resolveAppKeyboardType, each
     * call also refreshes the shared cache.
     */
    public static boolean isNoEnterAction(EditorInfo editorInfo) {
        return (resolveAppKeyboardType(editorInfo) == 1);
    }
}
