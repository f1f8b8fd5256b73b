package com.android.inputmethod.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;

import com.android.inputmethod.keyboard.glEffect.element.EffectConfig;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    @Test
    public void shippedThemeReadsItsLayerGroupsFromJson() {
        Theme theme = new Theme(RuntimeEnvironment.getApplication(), ThemeManager.THEME_FOLDER, true);
        assertTrue(theme.hasBlackBackground());
        assertNull(theme.getOverlayLayers());
        assertEquals(2, theme.getCoreLayers().layers.lists.size());
        EffectConfig glow = theme.getCoreLayers().layers.lists.get(0).getEoinfo();
        assertEquals(1, glow.type);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, glow.gravity);
        assertEquals(3, glow.trigger.flags);
        assertEquals(2, glow.trigger.mode);
        assertArrayEquals(new float[] {1, 64 / 255f, 129 / 255f, 1}, java.util.Arrays.copyOf(glow.colors, 4), 1e-6f);
        assertEquals("GL_REPEAT,GL_MIRRORED_REPEAT", glow.colorWrap);
        assertEquals(-1, glow.width, 0);
        assertEquals(4, theme.getClickLayers().layers.lists.get(0).getEoinfo().type);
        String[] sources = theme.getShaderSources("shaders/keys.vsh", "shaders/keys.fsh");
        assertTrue(sources[0].contains("gl_Position") && sources[1].contains("gl_FragColor"));
    }

    @Test
    public void layerDefaultsNamesAndChildren() {
        EffectConfig group = new Layer(JsonParser.parseString(
                "{type: 'group', children: [{type: 22}, {type: 'nothing', gravity: 'left | TOP'}]}")
                .getAsJsonObject()).getEoinfo();
        assertEquals(8, group.type);
        assertEquals(22, group.children.get(0).type);
        assertEquals(-1, group.children.get(1).type);
        assertEquals(Gravity.LEFT | Gravity.TOP, group.children.get(1).gravity);
        assertEquals("", group.blend);
        assertEquals(1, group.scale.x, 0);
        assertEquals(0, group.trigger.flags);
        assertEquals(12, Layer.getValue("12px"), 0);
    }

    @Test
    public void themeWithoutLayersFileHasNoGroups() {
        Theme theme = new Theme(RuntimeEnvironment.getApplication(), "nothing_here", false);
        assertNull(theme.getBaseLayers());
        assertNull(theme.getLayerViewConfig());
    }
}
