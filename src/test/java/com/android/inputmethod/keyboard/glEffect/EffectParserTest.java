/*
 * Checks the effect parsing helpers: gravity names, touch triggers and colour conversion. It also
 * checks how GlStateParser reads texture wrap and blend pairs into an EffectConfig.
 */
package com.android.inputmethod.keyboard.glEffect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.inputmethod.keyboard.glEffect.base.texparam.GlStateParser;
import com.android.inputmethod.keyboard.glEffect.element.EffectConfig;
import com.android.inputmethod.keyboard.glEffect.element.EffectTrigger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectParserTest {

    @Test
    public void gravityTriggersAndColours() {
        // Names are matched regardless of case and of spaces around the bars, and combine into one
        // value; an empty string gives 0.
        assertEquals(0x33 | 1, EffectParser.parseGravity("left | top|Center_Horizontal|middle"));
        assertEquals(0, EffectParser.parseGravity(""));
        EffectTrigger trigger = EffectParser.createTrigger("MY_ACTION_UP,ACTION_MOVE", "Suggestion");
        // Comma-separated action names combine into the flags. The second argument sets the mode,
        // 1 for Suggestion and 0 for keyboard, and a null action list is accepted.
        assertEquals(6, trigger.flags);
        assertEquals(1, trigger.mode);
        assertEquals(0, EffectParser.createTrigger(null, "keyboard").mode);
        // The ARGB int becomes red, green, blue and alpha floats: 0xFF is 1, and 0x80 is 128/255,
        // about 0.502, within the 0.002 tolerance.
        assertArrayEquals(new float[] {0, 0, 1, 0.5f}, EffectParser.toColorArray(new int[] {0x800000FF}), 0.002f);
        assertNull(EffectParser.toColorArray(null));
    }

    @Test
    public void glStateParserReadsWrapAndBlendPairs() {
        EffectConfig config = new EffectConfig();
        config.colorWrap = "GL_REPEAT,GL_MIRRORED_REPEAT";
        config.alphaWrap = "GL_REPEAT";
        config.blend = "GL_ONE_MINUS_SRC_ALPHA,GL_DST_ALPHA";
        GlStateParser.parseWrap(config);
        GlStateParser.parseBlend(config);
        assertEquals(true, config.useTextureWrap);
        // The first name of colorWrap gives the S mode and the second gives the T mode.
        assertEquals(0x2901, config.textureWrapS);
        assertEquals(0x8370, config.textureWrapT);
        // A single name in alphaWrap does not turn on the second texture's wrap.
        assertEquals(false, config.useTexture1Wrap);
        assertEquals(true, config.blendValid);
        assertEquals(0x303, config.blendSrc);
        assertEquals(0x304, config.blendDst);
        // With a leading space this name gives 0x812F, not the 0x2901 that GL_REPEAT gave as the
        // first wrap value; an unknown blend factor gives -1.
        assertEquals(0x812F, GlStateParser.parseWrapMode(" GL_REPEAT"));
        assertEquals(-1, GlStateParser.parseBlendFactor("GL_TWO"));
        config.blend = "";
        GlStateParser.parseBlend(config);
        // An empty blend string marks the blend invalid again after a valid parse.
        assertEquals(false, config.blendValid);
    }
}
