/*
 * Draws text strings with glyph data loaded from the current theme's resource named in
 * config.resourceName. The glyph renderer's view becomes this handler's view, and each hit target
 * gets the handler's uniforms when it is ready. A failed load is printed and construction goes on.
 */
package com.android.inputmethod.keyboard.glEffect.base.effect;

import com.android.inputmethod.keyboard.glEffect.element.EffectConfig;
import com.android.inputmethod.keyboard.glEffect.element.EffectContext;
import com.android.inputmethod.keyboard.glEffect.element.TouchHandler;
import com.android.inputmethod.keyboard.glEffect.base.text.TextRenderListener;
import com.android.inputmethod.theme.ThemeManager;
import com.cmcm.gl.engine.c3dengine.objects.HitTarget;

public class TextLabel extends TouchHandler {

    private TextRenderListener glyphs;

    public TextLabel(EffectContext context, EffectConfig config) {
        super(context, config);
        glyphs = new TextRenderListener() {

            @Override
            public void onTargetReady(HitTarget target) {
                TextLabel.this.applyUniforms(target);
            }
        };
        try {
            glyphs.load(ThemeManager.getInstance().getTheme().openStream(config.resourceName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setView(glyphs.getView());
    }

    public void drawText(float x, float y, String text) {
        // Example: startX 10, startY 20, flags {true, false} and drawText(100, 50) draw at (110,
        // -20).
        float originX = getConfig().startX;
        float originY = - getConfig().startY;
        // 为相对坐标时加上特征点的值, 否则可以覆盖特征点
        if (getConfig().enabledFlags[0])
            originX += x;
        if (getConfig().enabledFlags[1])
            originY += y;
        glyphs.draw(originX, originY, text);
    }
}
