/*
 * Checks that TexturedQuad blends textureFrom into textureTo by blendFactor. At 0 or 1 it makes
 * one plain texture draw, counted in EngineCounters.textureDrawCount. At 0.5 it adds no such count
 * and goes through the BlendShaders.crossFade program instead, whose MVP matrix handle has then
 * been looked up.
 */
package com.cmcm.gl.engine.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.cmcm.gl.engine.EngineCounters;
import com.cmcm.gl.engine.shader.BlendShaders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TexturedQuadTest {

    @Test
    public void endsDrawOneTextureAndBetweenCrossFades() {
        TexturedQuad quad = new TexturedQuad();
        quad.setSize(64, 32);
        quad.textureFrom = 3;
        quad.textureTo = 4;
        RenderState state = new RenderState();
        // The counter is static and shared across tests, so only the change from this baseline is
        // checked.
        int draws = EngineCounters.textureDrawCount;
        quad.blendFactor = 0f;
        quad.draw(state);
        quad.blendFactor = 1f;
        quad.draw(state);
        assertEquals(draws + 2, EngineCounters.textureDrawCount);

        quad.blendFactor = 0.5f;
        quad.draw(state);
        assertEquals(draws + 2, EngineCounters.textureDrawCount);
        assertNotEquals(-1, BlendShaders.crossFade.muMVPMatrixHandle);
    }
}
