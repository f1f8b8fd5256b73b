/*
 * Checks that LayerEffectFactory turns a config's numeric type into the matching effect handler,
 * and that the handlers it builds load and run their theme files. The first test walks parallel
 * arrays of types and expected class names, gets null for a config with no type, then places and
 * moves a sprite. The second test builds a theme from the test resources, lets a physics layer
 * fall under gravity for 240 draws, and tints a key body through a frame layer. Each test
 * initialises AppContext and KeyboardSettings before it constructs any Theme.
 */
package com.android.inputmethod.keyboard.glEffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.inputmethod.keyboard.glEffect.element.EffectConfig;
import com.android.inputmethod.keyboard.glEffect.element.EffectContext;
import com.android.inputmethod.keyboard.glEffect.element.LayerEffectFactory;
import com.android.inputmethod.keyboard.glEffect.element.TouchHandler;
import com.android.inputmethod.keyboard.glEffect.u2ceu2ce.sprite.EffectState;
import com.android.inputmethod.keyboard.glEffect.base.effect.TextSprite;
import android.hardware.Sensor;
import com.cmcm.gl.engine.batch.item.ShapeClipItem;
import com.cmcm.gl.engine.c3dengine.particles.RenderNode;
import com.cmcm.gl.engine.c3dengine.physics.scene.PhysicsScene;
import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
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
        // names and types are parallel arrays: types[i] must build names[i], so type 20 expects
        // TextLabel and type 28 expects TextSprite; keep both arrays in the same order and length.
        String[] names = {"AnchorEffect", "TextureEffect", "ThemeTextureEffect", "ShaderEffect", "ParticleEffect",
                "ThemeSprite", "EffectGroup", "TextLabel", "ListenerEffect", "FileTextureEffect", "TextSprite"};
        int[] types = {1, 3, 4, 5, 6, 7, 8, 20, 22, 23, 28};
        for (int i = 0; i < types.length; i++) {
            EffectConfig config = new EffectConfig();
            config.type = types[i];
            config.path = "sparks/emitters.json";
            // Type 28 gets its own resource file; every other type shares the star sprite file.
            config.resourceName = types[i] == 28 ? "no_frames.json" : "sprite/star.json";
            config.children = new java.util.ArrayList<EffectConfig>();
            config.particleParams.amplitude = config.particleParams.fallSpeed = config.particleParams.size = "4dp";
            TouchHandler effect = LayerEffectFactory.create(context, theme, config);
            // getSimpleName compares the exact class, so a subclass returned for a type would
            // fail.
            assertEquals(names[i], effect.getClass().getSimpleName());
        }
        // A fresh EffectConfig has no type set, and the factory returns null for it rather than
        // throwing.
        assertNull(LayerEffectFactory.create(context, theme, new EffectConfig()));

        EffectConfig star = new EffectConfig();
        star.type = 7;
        star.resourceName = "sprite/star.json";
        star.drawMode = "POINTS";
        star.position.set(3, 4, 0);
        TouchHandler sprite = LayerEffectFactory.create(context, theme, star);
        assertEquals(48, ((StreamSprite) sprite.getView()).width(), 0);
        // The config put the star at y 4 and the view reports y -4, while onMove(10, -20) below
        // leaves y at -20 without flipping it.
        assertEquals(-4, sprite.getView().position().y, 0);
        sprite.onMove(10, -20);
        assertEquals(-20, sprite.getView().position().y, 0);
    }

    @Test
    public void physicsAndFrameLayersLoadTheirFilesFromTheTheme() {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        KeyboardSettings.init(new KeyboardPreviewConfig());
        // The screen size is fixed before the manager and its scenes are created.
        SceneConstants.setScreenSize(1080, 1920);
        Theme theme = new Theme(RuntimeEnvironment.getApplication(),
                getClass().getResource("/effect_theme").getPath(), false);
        // Installed as the current theme; the ThemeManager init on the last line undoes this for
        // later tests.
        ThemeManager.getInstance().setTheme(theme);
        EffectContext context = new GlEffectManager(RuntimeEnvironment.getApplication(), theme).getCoreLayer();

        EffectConfig physics = new EffectConfig();
        physics.type = 21;
        physics.path = "phys/scene.json";
        physics.width = physics.height = -1;
        TouchHandler image = LayerEffectFactory.create(context, theme, physics);
        // The layer is prepared with a 700 by 700 clip and no canvas before the scene renders.
        ShapeClipItem clip = ShapeClipItem.obtain();
        clip.width = clip.height = 700;
        image.prepareFrame(null, clip);
        context.getManager().getSceneRenderer().render();
        // A gravity reading of 9.8 on y arrives between two renders, and then 240 draws step the
        // bodies.
        context.getManager().getSceneRenderer().onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY)).setValues(new float[] {0, 9.8f, 0}).build());
        context.getManager().getSceneRenderer().render();
        for (int i = 0; i < 240; i++) {
            image.getView().dispatchDraw();
        }
        // The scene's first child holds the five bodies whose states are checked below.
        RenderNode bodies = (RenderNode) ((PhysicsScene) image.getView()).children().get(0);
        assertEquals(24, bodies.getState(0).getWidth(), 0);
        assertEquals(20, bodies.getState(4).getWidth(), 0);
        for (int i = 0; i < 5; i++) {
            // Each body must have fallen below y -300 and stayed within 350 of x 0, which is half
            // the 700-wide clip.
            assertTrue(bodies.getState(i).position.y < -300 && Math.abs(bodies.getState(i).position.x) < 350);
        }

        EffectConfig frames = new EffectConfig();
        frames.type = 28;
        frames.resourceName = "frames.json";
        TextSprite sprite = (TextSprite) LayerEffectFactory.create(context, theme, frames);
        // A one-key Commander supplies a tile with a single body effect, marked unfinished, for
        // the frame layer to animate.
        Commander keys = new Commander(1);
        keys.begin();
        EffectState body = keys.obtainEffect();
        keys.getTile().addEffectLast(body);
        keys.getTile().setFinished(false);
        sprite.animate(keys.getTile());
        // One engine frame runs between animate and drawWithBlend; as FrameAnimatorTest shows, the
        // colour reaches the body only after such a frame.
        com.cmcm.gl.engine.c3dengine.GLEngine.getInstance().runFrame();
        sprite.drawWithBlend();
        assertEquals(0xFF2196F3, body.getColor().color);
        ThemeManager.getInstance().init(RuntimeEnvironment.getApplication());
    }
}
