/*
 * Holds a keyboard's pixel size and its keys in the order they were added; the view relies on that
 * order both for drawing and for hit-test priority.
 */
package com.android.inputmethod.keyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * A laid-out keyboard: its size in pixels and its keys, row by row.
 */
public class Keyboard {
    private final int width;
    private final int height;
    /**
     * getKeys returns this live list; only the package-private addKey adds to it.
     */
    private final List<Key> keys = new ArrayList<>();

    public Keyboard(int width, int height) {
        this.width = width;
        this.height = height;
    }

    void addKey(Key key) {
        keys.add(key);
    }

    public List<Key> getKeys() {
        return keys;
    }

    /** The first key that sends this code, or null when the keyboard has none. */
    public Key getKey(int code) {
        // A linear scan; when codes are duplicated, the key added first wins.
        for (Key key : keys) {
            if (key.getCode() == code) {
                return key;
            }
        }
        return null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
