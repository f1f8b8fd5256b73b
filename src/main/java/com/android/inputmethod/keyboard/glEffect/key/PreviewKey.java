/*
 * Holds the HitTarget that stands for a key in the preview layer; only a getter reads it.
 */
package com.android.inputmethod.keyboard.glEffect.key;

import com.cmcm.gl.engine.c3dengine.objects.HitTarget;

/**
 * A key shown in the preview layer, drawn as its sprite.
 */
public class PreviewKey {
    private HitTarget sprite;

    public HitTarget getSprite() {
        return sprite;
    }
}
