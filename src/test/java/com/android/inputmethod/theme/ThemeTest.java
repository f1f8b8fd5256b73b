/*
 * Checks how Layer turns a JSON object into an EffectConfig tree, and that a Theme on a folder
 * with no layers file has no layer data.
 */
package com.android.inputmethod.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
    public void layerDefaultsNamesTriggersColoursAndChildren() {
        // JsonParser accepts this lenient JSON with unquoted keys and single quotes. The group
        // holds one child with a numeric type, trigger and colour list, and one child with an
        // unknown type name and a gravity string.
        EffectConfig group = new Layer(JsonParser.parseString(
                "{type: 'group', children: [{type: 22, trigger: {actions: 'ACTION_UP', source: 'keyboard'},"
                + " colorsSource: ['#FF0000FF']}, {type: 'nothing', gravity: 'left | TOP'}]}")
                .getAsJsonObject()).getEffectConfig();
        // The name 'group' maps to 8, a numeric type passes through as 22, and an unknown name
        // gives -1. The trigger's actions and source become flags 4 and mode 2. The colour string
        // becomes four floats, 0, 0, 1, 1.
        assertEquals(8, group.type);
        assertEquals(22, group.children.get(0).type);
        assertEquals(4, group.children.get(0).trigger.flags);
        assertEquals(2, group.children.get(0).trigger.mode);
        assertArrayEquals(new float[] {0, 0, 1, 1}, group.children.get(0).colors, 0);
        assertEquals(-1, group.children.get(1).type);
        // Gravity names are matched regardless of case and spaces around the bar, then ORed
        // together.
        assertEquals(Gravity.LEFT | Gravity.TOP, group.children.get(1).gravity);
        // Fields the JSON leaves out take defaults: an empty blend, a scale of 1 and trigger flags
        // of 0.
        assertEquals("", group.blend);
        assertEquals(1, group.scale.x, 0);
        assertEquals(0, group.trigger.flags);
        // getValue drops the "px" unit and keeps the number.
        assertEquals(12, Layer.getValue("12px"), 0);
    }

    @Test
    public void themeWithoutLayersFileHasNoGroups() {
        Theme theme = new Theme(RuntimeEnvironment.getApplication(), "nothing_here", false);
        assertNull(theme.getBaseLayers());
        assertNull(theme.getLayerViewConfig());
    }
}
