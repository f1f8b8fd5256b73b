/*
 * Wraps a TypedArray behind a subset of its read methods; every call goes straight to the wrapped
 * array with the same index and defaults, and this class adds no values of its own.
 */
package com.android.inputmethod.theme;

import android.content.res.TypedArray;
import android.util.TypedValue;

/**
 * A keyboard attribute array that a theme may override; reads go to the TypedArray it wraps.
 */
public class ThemeTypedArray {
    private final TypedArray array;

    public ThemeTypedArray(TypedArray array) {
        this.array = array;
    }

    public TypedValue peekValue(int index) {
        return array.peekValue(index);
    }

    public int getDimensionPixelSize(int index, int defValue) {
        return array.getDimensionPixelSize(index, defValue);
    }

    public float getFraction(int index, int base, int pbase, float defValue) {
        return array.getFraction(index, base, pbase, defValue);
    }
}
