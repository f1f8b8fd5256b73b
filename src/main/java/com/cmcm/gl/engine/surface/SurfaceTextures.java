/*
 * Sets the sampling state of a layer texture, then clears the 2D binding; apply leaves the texture
 * bound on the active unit until release.
 */
package com.cmcm.gl.engine.surface;

import android.opengl.GLES20;

/**
 * Binds a layer texture with the sampling a layer needs (linear, clamped), and unbinds it.
 */
public class SurfaceTextures {

    public static void apply(LayerTexture texture) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureId());
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // GLES 2.0 requires clamping and a non-mipmap filter for non-power-of-two textures, and a
        // layer can be any size.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    public static void release() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
