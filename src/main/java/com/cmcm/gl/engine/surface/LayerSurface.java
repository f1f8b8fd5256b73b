/*
 * Creates a framebuffer whose colour goes into a texture of a given size, and switches drawing
 * into and out of it. create runs once, then each pass is bind, draw, unbind, and release deletes
 * both GL objects. Later draws sample the texture from getTexture.
 */
package com.cmcm.gl.engine.surface;

import android.opengl.GLES20;

/**
 * An offscreen render target: a framebuffer drawing into a texture of the layer's size.
 */
public class LayerSurface {
    private int framebuffer;
    private LayerTexture texture;
    private int width;
    private int height;

    public void create(int width, int height) {
        this.width = width;
        this.height = height;
        // One scratch array serves both glGen calls.
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texture = new LayerTexture(ids[0]);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        // Null data allocates width by height pixels without filling them; the contents are
        // undefined until drawn.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        SurfaceTextures.apply(texture);
        GLES20.glGenFramebuffers(1, ids, 0);
        framebuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture.getTextureId(), 0);
        // Returns drawing to the default framebuffer, so create leaves no offscreen target bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        SurfaceTextures.release();
    }

    /** Draws go into the texture until unbind. */
    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        // The viewport matches the layer so drawing fills the texture; unbind leaves it at this
        // size, so the caller sets its own viewport again.
        GLES20.glViewport(0, 0, width, height);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public LayerTexture getTexture() {
        return texture;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void release() {
        // A null texture marks a released or never-created surface, so repeated calls do nothing;
        // getTexture returns null afterwards.
        if (texture != null) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            GLES20.glDeleteTextures(1, new int[]{texture.getTextureId()}, 0);
            texture = null;
            framebuffer = 0;
        }
    }
}
