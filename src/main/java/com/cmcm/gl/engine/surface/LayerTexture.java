/*
 * Wraps a GL texture name and deletes nothing itself; LayerSurface.release deletes the name.
 */
package com.cmcm.gl.engine.surface;

/**
 * The colour texture of a LayerSurface.
 */
public class LayerTexture {
    private final int textureId;

    public LayerTexture(int textureId) {
        this.textureId = textureId;
    }

    public int getTextureId() {
        return textureId;
    }
}
