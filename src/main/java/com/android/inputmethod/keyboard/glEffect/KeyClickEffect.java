/*
 * Click layer context for the keyboard. showClickText looks for a handler named "click" and either
 * builds a new particle effect carrying the label or updates the existing effect's text and
 * reloads it. draw applies any pending label first, then sets enabled from muted, then draws
 * through the parent.
 */
package com.android.inputmethod.keyboard.glEffect;

import com.android.inputmethod.keyboard.glEffect.element.EffectConfig;
import com.android.inputmethod.keyboard.glEffect.element.EffectContext;
import com.android.inputmethod.keyboard.glEffect.element.LayerEffectFactory;
import com.android.inputmethod.keyboard.glEffect.element.TouchHandler;
import com.android.inputmethod.keyboard.glEffect.base.effect.ThemeTextureEffect;
import com.android.inputmethod.theme.Layer;
import com.android.inputmethod.theme.Theme;
import com.cmcm.gl.engine.batch.BatchPool;
import com.cmcm.gl.engine.batch.item.ShapeClipItem;

import java.util.ArrayList;

/**
 * Click layer that can show a text label. A label stored in pendingLabel is applied at the start
 * of the next draw, so the effect is built or changed in the draw pass.
 */
public class KeyClickEffect extends EffectContext {
    private String pendingLabel;
    private boolean muted = false;

    public KeyClickEffect(GlEffectManager glEffectManager, Theme theme) {
        super(glEffectManager, theme);
    }

    public KeyClickEffect(GlEffectManager glEffectManager, Theme theme, ArrayList<Layer> list) {
        super(glEffectManager, theme, list);
    }

    private void showClickText(String label) {
        TouchHandler touchHandler;
        int i = 0;
        while (true) {
            // Linear search for the first handler named "click"; null when none matches.
            if (i >= getHandlers().size()) {
                touchHandler = null;
                break;
            } else if (getHandlers().get(i).getName().equals("click")) {
                touchHandler = getHandlers().get(i);
                break;
            } else {
                i++;
            }
        }
        if (touchHandler == null) {
            // The new effect is a 5dp Particle fired on ACTION_DOWN (flag 1) from the "keyboard"
            // source. Naming it "click" lets later calls find and reuse it instead of adding
            // another.
            EffectConfig effectConfig = new EffectConfig();
            effectConfig.size = Layer.getValue("5dp");
            effectConfig.type = Layer.getType("Particle");
            effectConfig.name = "click";
            effectConfig.trigger = EffectParser.createTrigger("ACTION_DOWN", "keyboard");
            effectConfig.text = label;
            addHandler(LayerEffectFactory.create(this, getTheme(), effectConfig));
        } else {
            // A handler named "click" must be a ThemeTextureEffect, or this cast throws
            // ClassCastException.
            ThemeTextureEffect themeTextureEffect = (ThemeTextureEffect) touchHandler;
            themeTextureEffect.getConfig().text = label;
            themeTextureEffect.loadTheme(themeTextureEffect.getConfig());
        }
        // Cleared so draw applies a label once rather than on every frame.
        this.pendingLabel = null;
    }

    @Override
    public void draw(BatchPool batchPool, ShapeClipItem shapeClipItem) {
        if (this.pendingLabel != null) {
            showClickText(this.pendingLabel);
        }
        // Enabled state is re-evaluated on every draw, so a change to muted takes effect on the
        // next frame.
        setEnabled(!this.muted);
        super.draw(batchPool, shapeClipItem);
    }
}
