package com.android.inputmethod.keyboard.glEffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.inputmethod.keyboard.glEffect.element.EffectConfig;
import com.android.inputmethod.keyboard.glEffect.element.EffectContext;
import com.android.inputmethod.keyboard.glEffect.element.LayerEffectFactory;
import com.android.inputmethod.keyboard.glEffect.element.TouchHandler;
import com.android.inputmethod.theme.Theme;
import com.android.inputmethod.theme.ThemeManager;
import com.cmcm.gl.engine.c3dengine.widget.sprite.StreamSprite;
import com.cmcm.keyboard.settings.KeyboardSettings;
import com.lantavel.common.utils.AppContext;
import com.lantavel.preview.keyboard.KeyboardPreviewConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayerEffectFactoryTest {

    @Test
    public void eachTypeBuildsItsEffectWithAView() {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        KeyboardSettings.init(new KeyboardPreviewConfig());
        Theme theme = new Theme(RuntimeEnvironment.getApplication(), ThemeManager.THEME_FOLDER, true);
        EffectContext context = theme.getEffectManager().getCoreLayer();
        String[] names = {"AnchorEffect", "TextureEffect", "ThemeTextureEffect", "ShaderEffect", "ParticleEffect",
                "ThemeSprite", "EffectGroup", "TextLabel", "ListenerEffect", "FileTextureEffect", "TextSprite"};
        int[] types = {1, 3, 4, 5, 6, 7, 8, 20, 22, 23, 28};
        for (int i = 0; i < types.length; i++) {
            EffectConfig config = new EffectConfig();
            config.type = types[i];
            config.path = "sparks/emitters.json";
            config.resourceName = types[i] == 28 ? "no_frames.json" : "sprite/star.json";
            config.children = new java.util.ArrayList<EffectConfig>();
            config.particleParams.amplitude = config.particleParams.fallSpeed = config.particleParams.size = "4dp";
            TouchHandler effect = LayerEffectFactory.create(context, theme, config);
            assertEquals(names[i], effect.getClass().getSimpleName());
        }
        assertNull(LayerEffectFactory.create(context, theme, new EffectConfig()));

        EffectConfig star = new EffectConfig();
        star.type = 7;
        star.resourceName = "sprite/star.json";
        star.drawMode = "POINTS";
        star.position.set(3, 4, 0);
        TouchHandler sprite = LayerEffectFactory.create(context, theme, star);
        assertEquals(48, ((StreamSprite) sprite.getView()).width(), 0);
        assertEquals(-4, sprite.getView().position().y, 0);
        sprite.onMove(10, -20);
        assertEquals(-20, sprite.getView().position().y, 0);
    }
}
