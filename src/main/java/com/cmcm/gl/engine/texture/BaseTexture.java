/*
 * Base for textures that own one GL texture: it keeps the TextureInfo, the size and the wrap
 * modes. On each prepare it lets the subclass upload through onUpdate, then binds the texture and
 * applies the wrap modes. Detaching queues recycle with ResourceRecycler, so the GL texture is
 * deleted by an engine task. Subclasses set width and height, directly or through updateSize.
 */
package com.cmcm.gl.engine.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.cmcm.gl.engine.data.TextureInfo;
import com.cmcm.gl.engine.node.RenderNodePool;
import com.cmcm.gl.engine.resource.ResourceRecycler;

/**
 * A texture that owns one GL texture. Subclasses fill it in onUpdate, which prepare calls on the
 * GL thread before each draw. kind tells what fills it (2: a bitmap).
 */
public abstract class BaseTexture implements Texture {
    protected final int kind;
    /**
     * Starts with id 0, which getProgress and subclasses read as no GL texture yet.
     */
    protected final TextureInfo glTexture = new TextureInfo(0, true);
    protected int width;
    protected int height;
    /**
     * Stored for subclasses; nothing here reads it.
     */
    protected RenderNodePool nodePool;
    /**
     * Clamped by default; setWrapS and setWrapT change the modes, which take effect at the next
     * prepare.
     */
    private int wrapS = GLES20.GL_CLAMP_TO_EDGE;
    private int wrapT = GLES20.GL_CLAMP_TO_EDGE;

    public BaseTexture(int kind) {
        this.kind = kind;
    }

    public TextureInfo getGlTexture() {
        return glTexture;
    }

    @Override
    public TextureInfo getData() {
        return glTexture;
    }

    public void updateSize(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /** Uploads what changed, then binds the texture with its wrap modes. */
    @Override
    public void prepare() {
        // Upload comes first, so a newly generated or refilled texture is the one bound below.
        onUpdate();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTexture.getId());
        // Wrap modes are per-texture GL state, set on every prepare so a change applies from the
        // next draw.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapS);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapT);
    }

    /** 100 once the GL texture exists, 0 before. */
    @Override
    public int getProgress() {
        return glTexture.getId() != 0 ? 100 : 0;
    }

    /** A texture taken off its object frees its GL texture on the render thread. */
    @Override
    public void onDetach() {
        ResourceRecycler.enqueue(this);
    }

    @Override
    public void setNodePool(RenderNodePool pool) {
        this.nodePool = pool;
    }

    /** Deletes the GL texture; the next onUpdate fills a new one. */
    @Override
    public void recycle() {
        glTexture.delete();
    }

    @Override
    public void setWrapS(int mode) {
        wrapS = mode;
    }

    @Override
    public void setWrapT(int mode) {
        wrapT = mode;
    }
}
