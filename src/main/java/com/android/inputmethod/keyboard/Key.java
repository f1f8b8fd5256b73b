/*
 * Holds one key's fixed code, label and pixel rectangle. The view hit-tests and draws from these
 * values, and the effects find a key's tile by comparing Key instances, so each key must stay one
 * object.
 */
package com.android.inputmethod.keyboard;

/**
 * One key of a keyboard: the code it sends, its label and its place in pixels.
 */
public class Key {
    private final int code;
    private final String label;
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    /**
     * x and y are the top-left corner relative to the keyboard. Nothing is checked, so a key with
     * zero width can never be hit.
     */
    public Key(int code, String label, int x, int y, int width, int height) {
        this.code = code;
        this.label = label;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
