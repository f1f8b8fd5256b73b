/*
 * Turns XML resources into a Keyboard in two passes. getKeyboard reads the layout set, collects
 * one layout resource id per Element in document order, and picks the id at index mode.
 * parseKeyboard then reads that layout's Rows and Keys as strings and lays them out: the
 * configured height is split evenly among the rows, and keys are placed left to right by their
 * percentage widths. Size and optional-key settings come from a KeyboardBuilderHelper, and its
 * build() creates the builder.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.cmcm.keyboard.keyboard.R;
import com.cmcm.keyboard.settings.KeyboardSettings;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds keyboards from the layout set resource: each Element names, through the host config's
 * getElementResourceId, a keyboard layout of Rows of Keys. A key's attributes are its label, its
 * code (the label's first character by default) and its width in percent of the keyboard width
 * (10 by default); keys marked voice or languageSwitch appear only when those keys are enabled.
 */
public class KeyboardBuilder {
    /**
     * A percentage, so ten keys at the default width fill a row.
     */
    private static final float DEFAULT_KEY_WIDTH = 10f;
    private final KeyboardBuilderHelper params;

    private KeyboardBuilder(KeyboardBuilderHelper params) {
        this.params = params;
    }

    /** The keyboard of the layout set's element at index mode. */
    public Keyboard getKeyboard(int mode) {
        Resources res = params.context.getResources();
        List<Integer> layouts = new ArrayList<>();
        XmlResourceParser parser = null;
        try {
            parser = res.getXml(R.xml.keyboard_layout_set);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "Element".equals(parser.getName())) {
                    TypedArray attrs = res.obtainAttributes(parser, R.styleable.KeyboardLayoutSet_Element);
                    // layouts.size() is the index this Element is about to take, so the config can
                    // choose a resource by position.
                    layouts.add(KeyboardSettings.getInstance().getConfig()
                            .getElementResourceId(res, attrs, params.context, layouts.size()));
                    attrs.recycle();
                }
            }
            // A mode outside the list throws IndexOutOfBoundsException, which the catch rewraps
            // like any other failure.
            return parseKeyboard(res, layouts.get(mode));
        } catch (Exception e) {
            // Every failure surfaces as an IllegalStateException naming the mode, from a missing
            // resource to a malformed number in a layout.
            throw new IllegalStateException("keyboard layout " + mode, e);
        } finally {
            // The null check covers the case where getXml itself fails before a parser exists.
            if (parser != null) {
                parser.close();
            }
        }
    }

    private Keyboard parseKeyboard(Resources res, int layoutId) throws Exception {
        // Each key is kept as label, code and width strings; any of them is null when its
        // attribute is absent.
        List<List<String[]>> rows = new ArrayList<>();
        XmlResourceParser parser = res.getXml(layoutId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("Row".equals(parser.getName())) {
                    rows.add(new ArrayList<>());
                } else if ("Key".equals(parser.getName()) && isEnabled(parser)) {
                    // A Key before any Row has no list to join, so rows.get(-1) throws, and
                    // getKeyboard reports that as an IllegalStateException.
                    rows.get(rows.size() - 1).add(new String[] {parser.getAttributeValue(null, "label"),
                            parser.getAttributeValue(null, "code"), parser.getAttributeValue(null, "width")});
                }
            }
        } finally {
            parser.close();
        }
        Keyboard keyboard = new Keyboard(params.width, params.height);
        // Integer division: 400 px over 3 rows gives 133 per row and leaves the last pixel unused.
        // With no rows the height is 0, which avoids dividing by zero.
        int rowHeight = rows.isEmpty() ? 0 : params.height / rows.size();
        for (int r = 0; r < rows.size(); r++) {
            // x stays a float and only each stored position is rounded, so rounding errors do not
            // build up across a row.
            float x = 0;
            for (String[] attrs : rows.get(r)) {
                // Width is a percentage of the keyboard width: on 1080 px, the default 10 gives
                // 108 px and 15 gives 162.
                float width = params.width * (attrs[2] == null ? DEFAULT_KEY_WIDTH : Float.parseFloat(attrs[2])) / 100f;
                // Without a code attribute the label's first code point is sent, so the label "q"
                // sends 113. This path needs a non-empty label.
                int code = attrs[1] == null ? attrs[0].codePointAt(0) : Integer.parseInt(attrs[1]);
                keyboard.addKey(new Key(code, attrs[0], Math.round(x), r * rowHeight, Math.round(width), rowHeight));
                // Three keys of 33.333 on 1000 px start at 0, 333.33 and 666.67, which are stored
                // as 0, 333 and 667.
                x += width;
            }
        }
        return keyboard;
    }

    /**
     * A key marked voice or languageSwitch passes only when the matching option is on, and a key
     * marked with both needs both options. Unmarked keys always pass.
     */
    private boolean isEnabled(XmlResourceParser parser) {
        return (params.voiceKeyEnabled || !parser.getAttributeBooleanValue(null, "voice", false))
                && (params.languageSwitchKeyEnabled || !parser.getAttributeBooleanValue(null, "languageSwitch", false));
    }

    /**
     * Collects the options a builder reads. build passes this same object, so setter calls made
     * afterwards still change what that builder produces.
     */
    public static class KeyboardBuilderHelper {
        private final Context context;
        private final EditorInfo editorInfo;
        private int width;
        private int height;
        private boolean voiceKeyEnabled;
        private boolean languageSwitchKeyEnabled;
        private boolean splitLayoutEnabled;
        private InputMethodSubtype subtype;

        public KeyboardBuilderHelper(Context context, EditorInfo editorInfo) {
            this.context = context;
            this.editorInfo = editorInfo;
        }

        /**
         * Both values stay 0 until set, which would produce a keyboard of zero-size keys.
         */
        public void setKeyboardSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void setVoiceKeyEnabled(boolean enabled) {
            this.voiceKeyEnabled = enabled;
        }

        public void setLanguageSwitchKeyEnabled(boolean enabled) {
            this.languageSwitchKeyEnabled = enabled;
        }

        public void setSplitLayoutEnabled(boolean enabled) {
            this.splitLayoutEnabled = enabled;
        }

        public void setSubtype(InputMethodSubtype subtype) {
            this.subtype = subtype;
        }

        public KeyboardBuilder build() {
            return new KeyboardBuilder(this);
        }
    }
}
