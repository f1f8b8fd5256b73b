/*
 * Caches an effect matrix that wraps the subclass's applyEffect between moves to and from the
 * layer centre, rebuilding it only when dirty. draw multiplies the node's world matrix by it and
 * draws the surface's texture through TextureDrawer, so a surface must be set before draw.
 */
package com.cmcm.gl.engine.render;

import android.opengl.Matrix;

import com.cmcm.gl.engine.draw.texture.TextureDrawer;
import com.cmcm.gl.engine.surface.LayerSurface;

/**
 * Draws a node's offscreen layer with an effect whose strength is the amount (0..1). The effect
 * matrix is rebuilt when the amount, the surface or markDirty asks for it.
 */
public abstract class TransformDrawer {
    protected LayerSurface surface;
    protected float amount;
    private final float[] effect = new float[16];
    private final float[] matrix = new float[16];
    private boolean dirty = true;

    public void setSurface(LayerSurface surface) {
        this.surface = surface;
        markDirty();
    }

    /** Starts from no effect. */
    public void init() {
        amount = 0f;
        markDirty();
    }

    public void markDirty() {
        dirty = true;
    }

    public void setAmount(float amount) {
        // Exact comparison: any change, however small, rebuilds the matrix.
        if (this.amount != amount) {
            this.amount = amount;
            markDirty();
        }
    }

    public void draw(RenderState state) {
        int w = surface.getWidth();
        int h = surface.getHeight();
        // Only the dirty flag is checked; a surface resized in place keeps the old centre until
        // markDirty.
        if (dirty) {
            Matrix.setIdentityM(effect, 0);
            // The layer spans y 0 to -h, so its centre is (w/2, -h/2), for 200 x 100 that is (100,
            // -50); each translateM multiplies on the right, so a point is first moved by minus
            // the centre, then given the effect, then moved back.
            Matrix.translateM(effect, 0, w / 2f, -h / 2f, 0);
            applyEffect(effect);
            Matrix.translateM(effect, 0, -w / 2f, h / 2f, 0);
            dirty = false;
        }
        Matrix.multiplyMM(matrix, 0, state.worldMatrix, 0, effect, 0);
        TextureDrawer.draw(matrix, state.combinedAlpha, surface.getTexture().getTextureId(), w, h);
    }

    /** Applies the effect at the current amount about the layer's centre. */
    protected abstract void applyEffect(float[] m);

    /** Returns the drawer to its pool. */
    public abstract void release();
}
