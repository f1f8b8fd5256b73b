/*
 * Immutable holder of the atlas Quad a key label was rendered into; the frame is set at
 * construction and only read afterwards.
 */
package com.android.inputmethod.keyboard.glEffect.key.label.texture;

import com.cmcm.gl.engine.texture.atlas.Quad;

/**
 * A key label's texture: where the label was rendered in the keys' atlas.
 */
public class LabelTexture {
    private final Quad frame;

    public LabelTexture(Quad frame) {
        this.frame = frame;
    }

    public Quad getFrame() {
        return frame;
    }
}
