/*
 * Loads frame animation data from the current theme's resource named in config.resourceName.
 * drawWithBlend hands all drawing to the animator, and animate passes a key tile on to it.
 */
package com.android.inputmethod.keyboard.glEffect.base.effect;

import com.android.inputmethod.keyboard.glEffect.KeyTile;
import com.android.inputmethod.keyboard.glEffect.element.EffectConfig;
import com.android.inputmethod.keyboard.glEffect.element.EffectContext;
import com.android.inputmethod.keyboard.glEffect.element.TouchHandler;
import com.android.inputmethod.keyboard.glEffect.u2ceu2ce.sprite.FrameAnimator;
import com.android.inputmethod.theme.ThemeManager;
import com.cmcm.gl.engine.c3dengine.objects.HitTarget;

import java.io.IOException;

/**
 * Frame-animated text. The view is an invisible zero-size hit target, and animator does the
 * actual drawing.
 */
public class TextSprite extends TouchHandler {

    private FrameAnimator animator;
    private HitTarget label;

    public TextSprite(EffectContext context, EffectConfig config) {
        super(context, config);
        animator = new FrameAnimator();
        // Only an IOException is caught and printed; the hidden label is set as the view either
        // way.
        try {
            animator.loadFrames(ThemeManager.getInstance().getTheme().openStream(config.resourceName));
        } catch (IOException e) {
            e.printStackTrace();
        }
        label = new HitTarget(0f, 0f);
        label.visible(false);

        setView(label);
    }

    @Override
    public void drawWithBlend() {
        animator.draw();
    }

    public void animate(KeyTile tile) {
        animator.animate(tile);
    }
}
