/*
 * Streams a sprite from the theme passed in, not from ThemeManager's current theme, and applies
 * this handler's uniforms whenever the sprite binds its shader. onMove moves the sprite to the
 * given point.
 */
package com.android.inputmethod.keyboard.glEffect.base.effect;

import com.android.inputmethod.keyboard.glEffect.element.EffectConfig;
import com.android.inputmethod.keyboard.glEffect.element.EffectContext;
import com.android.inputmethod.keyboard.glEffect.element.TouchHandler;
import com.android.inputmethod.theme.Theme;
import com.cmcm.gl.engine.c3dengine.widget.sprite.StreamSprite;

import java.io.IOException;

public class ThemeSprite extends TouchHandler {

    public ThemeSprite(Theme theme, EffectContext context, EffectConfig config) {
        super(context, config);

        StreamSprite themeSprite = new StreamSprite() {
            @Override
            public boolean elementVisible() {
                return true;
            }

            @Override
            public void onBindShader() {
                ThemeSprite.this.applyUniforms(this);
            }
        };
        try {
            // A load IOException is printed, and the sprite still becomes the view.
            themeSprite.load(theme.openStream(config.resourceName));
        } catch (IOException e) {
            e.printStackTrace();
        }
        setView(themeSprite);
    }

    @Override
    public void onMove(float x, float y) {
        ((StreamSprite) getView()).moveTo(x, y);
    }
}
