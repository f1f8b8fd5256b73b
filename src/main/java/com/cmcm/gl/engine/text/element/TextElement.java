/*
 * Renders a string into a fresh bitmap sized to the text, using a private copy of the paint, for
 * packing into an atlas that recycles the bitmap after upload.
 */
package com.cmcm.gl.engine.text.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.cmcm.gl.engine.texture.TextureRegion;

/**
 * A line of text drawn with its paint, as a region for a TextureAtlas. style is the typeface
 * style it was recorded with.
 */
public class TextElement implements TextureRegion {
    public String text;
    public final Paint paint;
    public int style;

    public TextElement(String text, Paint paint) {
        this.text = text;
        // Copied so later changes to the caller's paint don't change this element's size or look.
        this.paint = new Paint(paint);
        this.style = paint.getTypeface() == null ? 0 : paint.getTypeface().getStyle();
    }

    @Override
    public Bitmap getBitmap() {
        // At least 1 by 1 because createBitmap rejects zero sizes, which null or empty text would
        // give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        if (text != null) {
            // Ascent is negative, so a baseline at -ascent puts the top of the text at row 0.
            new Canvas(bitmap).drawText(text, 0, -paint.ascent(), paint);
        }
        return bitmap;
    }

    @Override
    public boolean isReloadable() {
        return true;
    }

    @Override
    public int getWidth() {
        return text == null ? 0 : (int) Math.ceil(paint.measureText(text));
    }

    @Override
    public int getHeight() {
        // Example: ascent -20.3 and descent 5.1 give 25.4, rounded up to 26.
        return (int) Math.ceil(paint.descent() - paint.ascent());
    }
}
