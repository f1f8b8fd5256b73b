/*
 * Builds a plain coloured quad from a small JSON description. load sizes the quad and gives it a
 * texture whose bitmap is a single pixel of the colour, stretched over the whole quad.
 */
package com.cmcm.gl.engine.c3dengine.widget.sprite;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.android.inputmethod.keyboard.glEffect.base.effect.ImageEffect;
import com.cmcm.gl.engine.c3dengine.objects.Shape2;
import com.cmcm.gl.engine.texture.BitmapTexture;

import org.json.JSONObject;

import java.io.InputStream;

/**
 * A sprite read from a stream: a JSON object with its "width", "height" and "color" (#AARRGGBB),
 * drawn as a quad of that colour that can be moved to a point.
 */
public class StreamSprite extends Shape2 {

    public StreamSprite() {
        super(0, 0);
    }

    public void load(InputStream in) throws java.io.IOException {
        try {
            JSONObject json = new JSONObject(ImageEffect.readStreamToString(in));
            // Width and height are required; a missing one throws JSONException, which is rethrown
            // as IOException.
            resize((float) json.getDouble("width"), (float) json.getDouble("height"));
            // Defaults to opaque white. A malformed colour string makes Color.parseColor throw
            // IllegalArgumentException, which is not caught.
            final int color = Color.parseColor(json.optString("color", "#FFFFFFFF"));
            texture(new BitmapTexture(new BitmapTexture.BitmapSource() {
                @Override
                public Bitmap loadBitmap() {
                    Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(color);
                    return bitmap;
                }
            }));
        } catch (org.json.JSONException e) {
            throw new java.io.IOException(e);
        }
    }

    public void moveTo(float x, float y) {
        // Keeps the current depth.
        position().set(x, y, position().z);
    }
}
