package com.android.inputmethod.keyboard.glEffect.key;

import com.cmcm.gl.engine.c3dengine.objects.HitTarget;

/**
 * A key shown in the preview layer, drawn as its sprite.
 */
public class PreviewKey {
    private final HitTarget sprite;

    public PreviewKey(HitTarget sprite) {
        this.sprite = sprite;
    }

    public HitTarget getSprite() {
        return sprite;
    }
}
