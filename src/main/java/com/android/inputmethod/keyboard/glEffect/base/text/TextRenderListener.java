/*
 * Wraps one TextObject. load sets its size and colour from a JSON stream, and draw sets its text
 * and position. Each time the object binds its shader, it calls onTargetReady so a subclass can
 * act on it.
 */
package com.android.inputmethod.keyboard.glEffect.base.text;

import android.graphics.Color;

import com.android.inputmethod.keyboard.glEffect.base.effect.ImageEffect;
import com.cmcm.gl.engine.c3dengine.objects.HitTarget;
import com.cmcm.gl.engine.c3dengine.objects.TextObject;

import org.json.JSONObject;

import java.io.InputStream;

/**
 * Draws text with the glyphs a theme file describes: a JSON object with the text "size" (pixels)
 * and "color" (#AARRGGBB). onTargetReady runs each time the text binds its shader.
 */
public abstract class TextRenderListener {
    private final TextObject view = new TextObject() {
        @Override
        public void onBindShader() {
            super.onBindShader();
            onTargetReady(this);
        }
    };

    public abstract void onTargetReady(HitTarget target);

    public void load(InputStream in) throws Exception {
        JSONObject glyphs = new JSONObject(ImageEffect.readStreamToString(in));
        // Missing keys fall back to size 24 and the default colour string. Malformed JSON throws,
        // and so does a colour string that parseColor cannot read.
        view.setTextSize((float) glyphs.optDouble("size", 24));
        view.setTextColor(Color.parseColor(glyphs.optString("color", "#FFFFFFFF")));
    }

    public HitTarget getView() {
        return view;
    }

    /** Shows text at (x, y). */
    public void draw(float x, float y, String text) {
        // Sets only the object's text and position; nothing here renders it.
        view.setText(text);
        view.position().set(x, y, 0);
    }
}
