package com.cmcm.gl.engine.c3dengine.particles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParticlesTest {

    @Test
    public void fountainParticlesFadeInAndOutOverTheirLife() {
        ParticleFountain fountain = new ParticleFountain(2, true);
        fountain.setMaxParticles(320);
        SpriteTransform sprite = fountain.getState(0);
        ParticleFountain.FountainParticle particle = fountain.new FountainParticle(sprite, 8);
        assertFalse(sprite.isVisible());
        particle.setAlive(false);
        particle.setAlive(true);
        float[] alpha = new float[21];
        for (int age = 1; age <= 20; age++) {
            assertTrue(particle.update());
            alpha[age] = sprite.getAlpha();
        }
        assertEquals(63.75f, alpha[1], 1e-3);
        assertEquals(127.5f, alpha[2], 1e-3);
        assertEquals(191.25f, alpha[10], 1e-3);
        assertEquals(63.75f, alpha[19], 1e-3);
        assertEquals(0f, alpha[20], 1e-3);
        fountain.draw();
        assertEquals(sprite.topLeft.x, fountain.points().getX(3), 0);
        assertFalse(particle.update());
        assertFalse(sprite.isVisible());
        fountain.draw();
        assertEquals(0, fountain.points().getX(3), 0);
    }

    @Test
    public void transformsTurnTheirCornersAboutThePosition() {
        SpriteTransform transform = new SpriteTransform();
        transform.setWidth(4);
        transform.setHeight(2);
        transform.setX(10);
        transform.setRotationZ(90);
        transform.update();
        assertEquals(9, transform.topLeft.x, 1e-4);
        assertEquals(-2, transform.topLeft.y, 1e-4);
    }
}
