/*
 * Manages one EffectNode's offscreen layer. It holds a LayerSurface sized to the node, a
 * RenderPool that brackets drawing into it, and a TransformDrawer that draws the resulting texture
 * with a flat or spatial effect. Each frame RenderLayer calls updateSurface and isHidden in its
 * state pass, then prepare, the node's entries and release, and finally draw or getSurfaceId.
 * setRenderer must supply a RenderPool before each prepare, because release clears it. A drawer is
 * created on the first draw with a nonzero amount, swapped when the needed kind changes, and
 * dropped by releaseIfIdle once both amounts are zero.
 */
package com.cmcm.gl.engine.render;

import android.view.View;

import com.cmcm.gl.engine.draw.texture.TextureDrawer;
import com.cmcm.gl.engine.pool.RenderPool;
import com.cmcm.gl.engine.surface.LayerSurface;
import com.cmcm.gl.engine.surface.SurfaceTextures;

public class SpriteRenderer {

    private TransformDrawer activeDrawer;
    private EffectNode source;
    private LayerSurface layerSurface;
    private boolean hidden;
    private RenderPool renderer;

    public SpriteRenderer(EffectNode effectNode) {
        this.hidden = false;
        this.source = effectNode;
    }

    private void releaseDrawer() {
        if (activeDrawer != null) {
            activeDrawer.release();
            activeDrawer = null;
        }
    }

    private void releaseLayer() {
        SurfaceTextures.release();
    }

    /**
     * Type 0 gives a flat drawer and type 1 a spatial one. The drawer is bound to the current
     * layerSurface, so updateSurface must have run first.
     */
    private TransformDrawer createDrawer(int drawerType) {
        TransformDrawer matrixDrawer = null;
        if(drawerType == 0){
            matrixDrawer = FlatTransformDrawer.obtain();
        } else if (drawerType == 1) {
            matrixDrawer = SpatialTransformDrawer.obtain();
        }
        matrixDrawer.setSurface(layerSurface);
        matrixDrawer.init();
        return matrixDrawer;
    }

    /**
     * True for a hardware layer's render mode or any nonzero flat or spatial amount. Such nodes
     * are drawn through a layer surface.
     */
    public static boolean hasTransform(RenderState renderState) {
        return renderState.renderMode == View.LAYER_TYPE_HARDWARE || renderState.flatTransform != 0.0f || renderState.spatialTransform != 0.0f;
    }

    /**
     * True while a transform is requested but no drawer exists yet. isHidden treats that as
     * hidden, so on the first such frame the entries are skipped while draw still creates the
     * drawer, and the layer shows from the next frame.
     */
    private boolean shouldCreateDrawer() {
        return this.activeDrawer == null && (this.source.getRenderState().flatTransform != 0.0f ||
                this.source.getRenderState().spatialTransform != 0.0f);
    }

    private void applyLayerFlags() {
        SurfaceTextures.apply(layerSurface.getTexture());
    }

    /**
     * Ends the pool's pass, then drops the reference, so the next prepare needs a new setRenderer.
     */
    public void release() {
        this.renderer.finish();
        releaseLayer();
        this.renderer = null;
    }

    public void prepare() {
        applyLayerFlags();
        this.hidden = false;
        this.renderer.start();
    }

    public void hide() {
        this.hidden = true;
    }

    /**
     * Hidden when hide was called since the last prepare, when there is no surface or texture,
     * when a drawer is still pending, or when the texture id is 0.
     */
    public boolean isHidden() {
        if (this.hidden || this.layerSurface == null || this.layerSurface.getTexture() == null) {
            return true;
        }
        if (shouldCreateDrawer()) {
            return true;
        }

        int textureId = this.layerSurface.getTexture().getTextureId();
        if(textureId == 0){
            return true;
        }
        return false;
    }

    public void dispose() {
        if (this.layerSurface != null) {
            this.layerSurface.release();
            this.layerSurface = null;
        }
        releaseDrawer();
        this.source = null;
    }

    /**
     * Creates the surface on first use and recreates it only when the size changes. It rebinds the
     * surface to RenderPool on every call.
     */
    public void updateSurface(int width, int height, RenderState state) {
        if (this.layerSurface == null) {
            this.layerSurface = new LayerSurface();
            layerSurface.create(width, height);
        } else {
            int oldWidth = layerSurface.getWidth();
            int oldHeight = layerSurface.getHeight();
            if (oldWidth != width || oldHeight != height) {
                layerSurface.release();
                layerSurface.create(width, height);
            }
        }
        RenderPool.bindSurface(layerSurface);
    }

    public void setRenderer(RenderPool renderer) {
        this.renderer = renderer;
    }

    /**
     * With both amounts zero the texture is drawn directly. Otherwise spatial takes priority: a
     * spatial drawer is used whenever spatialTransform is nonzero, and a flat drawer when only
     * flatTransform is.
     */
    public void draw(RenderState renderState, boolean hasHardwareDraw) {
        if (renderState.spatialTransform == 0.0f && renderState.flatTransform == 0.0f) {
            TextureDrawer.draw(renderState, this.getSurfaceId(),
                    this.layerSurface.getWidth(),this.layerSurface.getHeight());
            return;
        }
        if (this.activeDrawer == null) {
            TransformDrawer newDrawer;
            if (renderState.spatialTransform == 0.0f) {
                newDrawer = createDrawer(0);
            }else {
                newDrawer = createDrawer(1);
            }
            this.activeDrawer = newDrawer;
        }else if(renderState.spatialTransform == 0.0f){
            if (renderState.flatTransform != 0.0f && this.activeDrawer instanceof SpatialTransformDrawer) {
                this.activeDrawer.release();
                this.activeDrawer = createDrawer(0);
            }
        }else{
            if (this.activeDrawer instanceof FlatTransformDrawer) {
                this.activeDrawer.release();
                this.activeDrawer = createDrawer(1);
            }
        }
        // RenderLayer passes its visible flag here, so the drawer is marked dirty on frames where
        // the layer content was redrawn.
        if (hasHardwareDraw) {
            this.activeDrawer.markDirty();
        }
        if (renderState.spatialTransform != 0) {
            this.activeDrawer.setAmount(renderState.spatialTransform);
        }else {
            this.activeDrawer.setAmount(renderState.flatTransform);
        }
        this.activeDrawer.draw(renderState);
    }

    /**
     * 0 stands for no texture, the same value isHidden treats as hidden.
     */
    public int getSurfaceId() {
        if (this.layerSurface == null || this.layerSurface.getTexture() == null) {
            return 0;
        }
        return this.layerSurface.getTexture().getTextureId();
    }

    public void unbind() {
        if (this.layerSurface != null) {
            this.layerSurface.unbind();
        }
    }

    /**
     * Called at the start of every RenderLayer.draw, so a drawer lives only while a flat or
     * spatial amount is nonzero.
     */
    public void releaseIfIdle(RenderState renderState) {
        if (this.activeDrawer != null) {
            if (renderState.flatTransform == 0.0f && renderState.spatialTransform == 0f) {
                releaseDrawer();
            }
        }
    }
}
