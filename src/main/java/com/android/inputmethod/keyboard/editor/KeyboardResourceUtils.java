/*
 * Reads typed attribute values with type checks and defaults, computes keyboard width and height
 * in pixels from resources and the keyboard size state in settings, and resolves per-device
 * overrides from string arrays. An override element pairs conditions such as MODEL=regex with a
 * value; conditions are matched against a map of build properties filled once in a static block.
 * getOverrideString caches each result per resource id and orientation, and getKeyboardHeight uses
 * it to replace the default height. The typed-value helpers peek at an attribute's type first and
 * return a default or sentinel instead of converting a value of the wrong type.
 */
package com.android.inputmethod.keyboard.editor;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.android.inputmethod.theme.ThemeTypedArray;
import com.cmcm.keyboard.settings.KeyboardSettings;
import com.cmcm.keyboard.keyboard.KeyboardSizeState;
import com.cmcm.keyboard.keyboard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

/**
 * Helpers for reading keyboard attributes, keyboard sizes and build-specific resource overrides.
 */
public class KeyboardResourceUtils {


    private static final String TAG = "\u05d9\u02bf";

    // Resolved override values, keyed by resource id and orientation.
    private static final HashMap<String, String> sOverrideCache =
            new HashMap<String, String>();

    // Build property names, each followed by its value.
    private static final String[] sBuildProperties = {
            "HARDWARE", Build.HARDWARE,
            "MODEL", Build.MODEL,
            "BRAND", Build.BRAND,
            "MANUFACTURER", Build.MANUFACTURER
    };

    /**
     * Build properties keyed by name.
     */
    private static final HashMap<String, String> sBuildPropertyMap =
            new HashMap<String, String>();
    /**
     * Build properties as a printable string, used for logging.
     */
    private static final String sBuildInfo;

    static {
        // Fill the property map and the printable build info.
        ArrayList<String> infoList = new ArrayList<String>();
        // Walks the name/value pairs two at a time. With eight entries this runs four times and
        // produces log text such as [HARDWARE=h MODEL=m BRAND=b MANUFACTURER=x].
        for (int index = 0; index < sBuildProperties.length / 2; index++) {
            final String key = sBuildProperties[index * 2 + 0];
            final String value = sBuildProperties[index * 2 + 1];
            sBuildPropertyMap.put(key, value);
            infoList.add(key + "=" + value);
        }
        sBuildInfo = "[" + TextUtils.join(" ", infoList) + "]";
    }

    private static final Set<String> sSupportedLocales = new HashSet<String>();

    static {
        sSupportedLocales.add("en_US");
        sSupportedLocales.add("en_GB");
        sSupportedLocales.add("en_IN");
        sSupportedLocales.add("in");
        sSupportedLocales.add("es");
        sSupportedLocales.add("es_US");
        sSupportedLocales.add("es_419");
        sSupportedLocales.add("ru");
        sSupportedLocales.add("ar");
        sSupportedLocales.add("vi");
        sSupportedLocales.add("fr");
        sSupportedLocales.add("fr_CA");
        sSupportedLocales.add("fr_CH");
        sSupportedLocales.add("pt_BR");
        sSupportedLocales.add("pt_PT");
        sSupportedLocales.add("tr");
        sSupportedLocales.add("ms_MY");
        sSupportedLocales.add("de");
        sSupportedLocales.add("de_CH");
        sSupportedLocales.add("it");
        sSupportedLocales.add("it_CH");
        sSupportedLocales.add("pl");
        sSupportedLocales.add("nl");
        sSupportedLocales.add("nl_BE");
        sSupportedLocales.add("tg");
        sSupportedLocales.add("ku");
        sSupportedLocales.add("ur");
        sSupportedLocales.add("az");
        sSupportedLocales.add("az_AZ");
        sSupportedLocales.add("ha");
    }

    public static int getIntValueOrDefault(TypedArray keyboardAttrs, int attrId, int defValue) {
        // Peeking lets the type be checked without converting. Any int-family type is read with
        // getInt; anything else, such as a dimension or string, returns defValue.
        final TypedValue peekValue = keyboardAttrs.peekValue(attrId);
        if (peekValue == null) {
            return defValue;
        } else if (isIntType(peekValue)) {
            return keyboardAttrs.getInt(attrId, defValue);
        } else {
            return defValue;
        }
    }

    public static int getKeyboardHeight(Resources res) {
        final DisplayMetrics dm = res.getDisplayMetrics();

        // An override value is in dp: 200 on a density of 2.0 gives 400 px. Without an override
        // the default dimension is used, which is already in pixels. A non-numeric override makes
        // parseFloat throw NumberFormatException.
        final String keyboardHeightsString = getOverrideString(res,
                R.array.keyboard_heights, null);
        float keyboardHeight = TextUtils.isEmpty(keyboardHeightsString)
                ? res.getDimension(R.dimen.config_default_keyboard_height)
                : Float.parseFloat(keyboardHeightsString) * dm.density;
        // The cap is a fraction of the screen height: 50% of 1920 px caps the height at 960 px.
        final float maxKeyboardHeight = res.getFraction(R.fraction.config_max_keyboard_height,
                dm.heightPixels, dm.heightPixels);
        keyboardHeight = Math.min(keyboardHeight, maxKeyboardHeight);

        float minKeyboardHeight = res.getFraction(R.fraction.config_min_keyboard_height,
                dm.heightPixels, dm.heightPixels);
        // A negative min fraction is read again against the screen width and negated, so -20% with
        // a width of 1080 gives a floor of 216 px.
        if (minKeyboardHeight < 0.0f) {
            minKeyboardHeight = -res.getFraction(R.fraction.config_min_keyboard_height,
                    dm.widthPixels, dm.widthPixels);
        }
        // Applied after the cap, so if the floor is larger than the cap the floor wins.
        keyboardHeight = Math.max(keyboardHeight, minKeyboardHeight);

        final KeyboardSizeState state = KeyboardSettings.getSizeState();
        final float heightScale = state.getHeightScale();
        int targetHeight = (int) (keyboardHeight * heightScale);
        if (state.isEnlargeSupported() && state.isEnlargeEnabled()) {
            // Integer division comes before the multiply: 802 px gives 802 / 4 = 200, then 1000,
            // so the remainder of dividing by 4 is dropped before the 5/4 scale.
            return targetHeight / 4 * 5;
        }

        return targetHeight;
    }

    /**
     * A fraction attribute resolves against parentSize, which is passed as both base and pbase. A
     * dimension attribute resolves to pixels. Any other type yields defValue.
     */
    public static float getFractionOrDimension(TypedArray keyboardAttrs, int attrId,
                                               int parentSize, float defValue) {
        final TypedValue peekValue = keyboardAttrs.peekValue(attrId);
        if (peekValue == null) {
            return defValue;
        } else if (isFractionType(peekValue)) {
            // Using parentSize as both bases means 25% and 25%p on a 400 px parent both give 100.
            return keyboardAttrs.getFraction(attrId, parentSize, parentSize, defValue);
        } else if (isDimensionType(peekValue)) {
            return keyboardAttrs.getDimension(attrId, defValue);
        } else {
            return defValue;
        }
    }

    public static boolean isFractionType(final TypedValue v) {
        return v.type == TypedValue.TYPE_FRACTION;
    }

    public static boolean isIntType(final TypedValue v) {
        // The range from TYPE_FIRST_INT to TYPE_LAST_INT covers decimal, hex, boolean and color
        // values, so all of these count as ints.
        return (v.type >= TypedValue.TYPE_FIRST_INT && v.type <= TypedValue.TYPE_LAST_INT);
    }

    public static boolean isDimensionType(final TypedValue v) {
        return v.type == TypedValue.TYPE_DIMENSION;
    }

    public static boolean isStringType(final TypedValue v) {
        return v.type == TypedValue.TYPE_STRING;
    }

    public static int getIntValue(final ThemeTypedArray keyboardAttrs, final int attrId) {
        final TypedValue v = keyboardAttrs.peekValue(attrId);
        if (v != null && isDimensionType(v)) {
            // A dimension is converted to whole pixels; a missing attribute or any other type
            // returns the sentinel -1.
            return keyboardAttrs.getDimensionPixelSize(attrId, -1);
        }
        return -1;
    }

    public static float getFloatValue(final ThemeTypedArray keyboardAttrs, final int attrId,
                                      final float defValue) {
        final TypedValue v = keyboardAttrs.peekValue(attrId);
        if (v == null) {
            return defValue;
        }
        if (!isFractionType(v)) {
            return defValue;
        }
        // A base of 1 turns the fraction into a plain ratio: 50% gives 0.5. Only fraction types
        // are read; a float or dimension value returns defValue.
        return keyboardAttrs.getFraction(attrId, 1, 1, defValue);
    }

    public static float getFloatValue(final ThemeTypedArray keyboardAttrs, final int attrId) {
        // The -1 default marks a missing or non-fraction attribute.
        return getFloatValue(keyboardAttrs, attrId, -1.0f);
    }

    public static float getFloatValue(final TypedArray keyboardAttrs, final int attrId,
                                      final float defValue) {
        // Same steps as the ThemeTypedArray overload, applied to a plain TypedArray.
        final TypedValue v = keyboardAttrs.peekValue(attrId);
        if (v == null) {
            return defValue;
        }
        if (!isFractionType(v)) {
            return defValue;
        }
        return keyboardAttrs.getFraction(attrId, 1, 1, defValue);
    }

    public static float getFloatValue(final TypedArray keyboardAttrs, final int attrId) {
        return getFloatValue(keyboardAttrs, attrId, -1.0f);
    }

    public static int getKeyboardWidth(Resources res) {
        final DisplayMetrics dm = res.getDisplayMetrics();
        final float proportionalScale = KeyboardSettings.getSizeState().getWidthScale();
        // Full screen width scaled and truncated: 1080 px at scale 0.9 gives 972.
        return (int) (dm.widthPixels * proportionalScale);
    }

    public static String getOverrideString(final Resources res, final int resId,
                                           final String defValue) {
        // The orientation is part of the key because the string array can resolve differently per
        // orientation, so each orientation gets its own cache entry.
        final String key = resId + "-" + res.getConfiguration().orientation;
        // containsKey rather than a null check, so a cached null default still counts as a hit and
        // the array is not searched again. Entries are never removed, so the first defValue stored
        // for a key is returned to later callers whatever default they pass.
        if (sOverrideCache.containsKey(key)) {
            return sOverrideCache.get(key);
        }
        final String[] array = res.getStringArray(resId);
        final String override = findOverrideValue(sBuildPropertyMap, array);
        if (override != null) {
            Log.i(TAG, "Find override value: resource=" + res.getResourceEntryName(resId)
                    + " build=" + sBuildInfo + " override=" + override);
            sOverrideCache.put(key, override);
            return override;
        }
        sOverrideCache.put(key, defValue);
        return defValue;
    }

    /**
     * Thrown by matchesCondition for a malformed condition; the message is the reason, then ": ",
     * then the condition text.
     */
    static class ConditionSyntaxException extends Exception {
        public ConditionSyntaxException(final String message, final String condition) {
            this(message, condition, null);
        }

        public ConditionSyntaxException(final String message, final String condition,
                                        final Throwable e) {
            super(message + ": " + condition, e);
        }
    }

    /**
     * Describes multiple key/value pairs. Each key/value pair is separated by ':'.
     * Key and value are separeted by '='. Key is a defined string to refer a build
     * environment. Value is a regexp pattern that is matched against that value.
     *
     * This method splits the condition string by ':', and makes sure the all of key/value
     * pairs match its corresponding build environment.
     *
     * @param condition the condition string
     * @param buildMap the map of build environment names and its current values.
     * @return true if all of the key/value pairs match its corresponding build environment.
     */
    private static boolean matchesCondition(final HashMap<String, String> buildMap,
                                            final String condition) throws ConditionSyntaxException {
        // Every pair is checked even after a mismatch, so a later unknown key or bad regex still
        // throws instead of returning false. String.matches must match the whole value:
        // MODEL=abc.* matches abcd, but MODEL=bc does not.
        final String keyValuePairs[] = condition.split(":");
        // Assume the condition is satisfied.
        boolean matches = true;
        for (final String keyValuePair : keyValuePairs) {
            final int posEqual = keyValuePair.indexOf('=');
            if (posEqual < 0) {
                throw new ConditionSyntaxException("Pattern has no '='", condition);
            }
            // The key is everything before the first '=', so the regex part may itself contain
            // '='.
            final String targetValue = buildMap.get(keyValuePair.substring(0, posEqual));
            if (targetValue == null) {
                throw new ConditionSyntaxException("Unknown key", condition);
            }
            final String pattern = keyValuePair.substring(posEqual + 1);
            try {
                if (!targetValue.matches(pattern))
                    matches = false;
            } catch (PatternSyntaxException e) {
                throw new ConditionSyntaxException("Syntax error", condition, e);
            }
        }
        return matches;
    }

    public static String findOverrideValue(
            final HashMap<String, String> buildMap, final String[] array) {
        if (array == null || buildMap == null) return null;

        String override = null;
        // Each element has the form "key1=regexp1:key2=regexp2:...,value".
        for (final String element : array) {
            // Only the first comma separates condition from value, so a value may contain commas
            // but a condition cannot: "MODEL=x1,300" yields 300.
            final int posComma = element.indexOf(',');
            if (posComma < 0) {
                Log.w(TAG, "Array element has no comma: " + element);
                continue;
            }
            final String condition = element.substring(0, posComma);
            if (condition.isEmpty()) {
                Log.w(TAG, "Array element has no condition: " + element);
                continue;
            }
            try {
                // matchesCondition runs before the null check on override, so elements after the
                // first match are still parsed and their syntax errors logged. The first matching
                // element wins.
                if (matchesCondition(buildMap, condition) && override == null) {
                    override = element.substring(posComma + 1);
                }
            } catch (final ConditionSyntaxException e) {
                // A malformed element is logged and skipped; the search goes on with the next
                // element.
                Log.w(TAG, "Syntax error, ignored", e);
            }
        }
        return override;
    }

    public static boolean isPositive(int number) {
        // Zero gives false.
        return number > 0;
    }

    public static boolean isNonNegative(float number) {
        // Zero gives true; NaN fails every comparison and gives false.
        return number >= 0.0f;
    }
}
