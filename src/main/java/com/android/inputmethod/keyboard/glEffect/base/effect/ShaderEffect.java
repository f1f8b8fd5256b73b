/*
 * Wraps an OverlayRenderer as the handler's view: attaching shows it, detaching hides it,
 * releasing releases it, and each frame sizes it to the owner's width and height. setIntensity
 * forwards its value as the overlay offset until detachOverlay sets the detached flag, after which
 * the offset stays 0.
 */
package com.android.inputmethod.keyboard.glEffect.base.effect;

import com.android.inputmethod.keyboard.glEffect.GlEffectManager;
import com.android.inputmethod.keyboard.glEffect.element.EffectConfig;
import com.android.inputmethod.keyboard.glEffect.element.EffectContext;
import com.android.inputmethod.keyboard.glEffect.element.TouchHandler;
import com.android.inputmethod.keyboard.glEffect.overlay.OverlayRenderer;
import com.cmcm.gl.engine.batch.BatchPool;
import com.cmcm.gl.engine.batch.item.ShapeClipItem;

public class ShaderEffect extends TouchHandler {

    private OverlayRenderer overlay;
    /**
     * volatile so a flag set by the loading worker is seen by setIntensity on the thread that
     * calls it.
     */
    private volatile boolean detached;

    public ShaderEffect(EffectContext context, EffectConfig config) {
        super(context, config);
        overlay = new OverlayRenderer(this, context.getManager().getContext());
        setView(overlay);
    }

    @Override
    public void onAttached() {
        overlay.show();
    }

    @Override
    public void onDetached() {
        overlay.hide();
    }

    public void setIntensity(float intensity) {
        // Checked on every call, so intensity updates after detaching keep writing 0.
        overlay.setOffset(detached ? 0 : intensity);
    }

    @Override
    public void prepareFrame(BatchPool batchPool, ShapeClipItem clip) {
        super.prepareFrame(batchPool, clip);
        // The int casts drop any fraction of the owner's size.
        int width = (int) getOwner().getWidth();
        int height = (int) getOwner().getHeight();
        overlay.setSize(width, height);
    }

    @Override
    public void onRelease() {
        overlay.release();
    }

    public GlEffectManager getEffectManager() {
        return getOwner().getManager();
    }

    /**
     * The overlay stops following the keyboard's offset. The scene's loading worker may call this
     * before the constructor has made the overlay, whose offset then starts at 0.
     */
    public void detachOverlay() {
        detached = true;
        if (overlay != null) {
            overlay.setOffset(0);
        }
    }
}
