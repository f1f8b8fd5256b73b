/*
 * Keeps one bitmap reference that setBitmap replaces; the old bitmap is not recycled.
 */
package com.cmcm.gl.engine.texture;

import android.graphics.Bitmap;

/**
 * Holds the bitmap one cached texture is drawn from.
 */
public class BitmapHolder {
    private Bitmap bitmap;

    public BitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
