/*
 * Checks the particle classes. A fountain particle's alpha rises and falls over its life, and its
 * sprite is written into the fountain's points only while visible. A ParticleLayer draws nothing
 * from its emitters until an atlas is set, then serves particles from a fixed pool of transforms,
 * reusing the oldest when the pool is full. Particles parsed from JSON take the atlas regions of
 * their listed images.
 */
package com.cmcm.gl.engine.c3dengine.particles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cmcm.gl.engine.c3dengine.particles.parser.EmitterParser;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.TreeSet;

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
        // A fresh particle's sprite stays hidden until setAlive(true). Toggling false then true
        // starts its life from the beginning.
        ParticleFountain.FountainParticle particle = fountain.new FountainParticle(sprite, 8);
        assertFalse(sprite.isVisible());
        particle.setAlive(false);
        particle.setAlive(true);
        float[] alpha = new float[21];
        for (int age = 1; age <= 20; age++) {
            assertTrue(particle.update());
            alpha[age] = sprite.getAlpha();
        }
        // Alpha is a fraction of 255: 63.75 is a quarter, 127.5 a half and 191.25 three quarters.
        // It comes back down to a quarter at age 19 and reaches 0 at age 20.
        assertEquals(63.75f, alpha[1], 1e-3);
        assertEquals(127.5f, alpha[2], 1e-3);
        assertEquals(191.25f, alpha[10], 1e-3);
        assertEquals(63.75f, alpha[19], 1e-3);
        assertEquals(0f, alpha[20], 1e-3);
        // While the sprite lives, draw writes its top-left x into point 3. Once update returns
        // false the sprite is hidden and the next draw writes 0 there.
        fountain.draw();
        assertEquals(sprite.topLeft.x, fountain.points().getX(3), 0);
        assertFalse(particle.update());
        assertFalse(sprite.isVisible());
        fountain.draw();
        assertEquals(0, fountain.points().getX(3), 0);
    }

    /** An emitter that reads its settings: size from the scale track, x speed from the position
     * track and lifetime in frames from the alpha track. */
    static class Burst extends ParticleEmitter {
        Burst() {
            // Capacity 1 is enough, since update emits exactly one particle per call.
            super(1, true);
        }

        @Override
        public void update() {
            super.update();
            emit(scaleTrack.nextValue(), positionTrack.nextValue(), 0, (int) alphaTrack.nextValue());
        }
    }

    @Test
    public void layerEmittersDrawThroughPooledTransformsOnceTheAtlasIsSet() {
        ParticleLayer layer = new ParticleLayer(3, true);
        Burst burst = new Burst();
        // Particles appear at the layer's sprite position x 5 and move 2 per frame, with size 8.
        burst.setScaleRange(8, 0, false);
        burst.setPositionRange(2, 0, false);
        burst.setAlphaStart(2);
        layer.addSprites(Collections.singletonList(burst));
        layer.setSpritePosition(5, 5);
        layer.onDrawStart();
        // No atlas is set yet, so onDrawStart shows no particle.
        assertEquals("", shown(layer));

        ParticleLayer.TextureAtlas atlas = new ParticleLayer.TextureAtlas();
        // A region's path is its folder plus its name, "snow/" + "star".
        atlas.addRegion("star", "snow/");
        layer.setAtlas(atlas);
        ParticleLayer.TextureAtlas.TextureRegion star = layer.findRegion("star");
        assertEquals("snow/star", star.path);
        // A 32 × 16 region at 64, 0 in a 256 × 64 atlas. Corner 0 is its far corner: u = (64 + 32)
        // / 256 = 0.375 and v = 16 / 64 = 0.25.
        star.setUvRect(32, 16, 64, 0, 256, 64);
        assertEquals(0.375f, star.corners.get(0).u, 0);
        assertEquals(0.25f, star.corners.get(0).v, 0);

        for (int frame = 0; frame < 3; frame++) {
            layer.onDrawStart();
        }
        // Three frames fill the three transforms. The oldest particle has moved twice to 9, the
        // next once to 7, and the newest is at 5.
        assertEquals("9 7 5", shown(layer));
        // the pool is empty; the oldest particle dies and its transform serves the next one
        layer.onDrawStart();
        // Transform 0 is reused at 5 while the others move on to 9 and 7.
        assertEquals("5 9 7", shown(layer));
        layer.draw();
        // The expected value is the x-9 particle's position less half of its size 8.
        assertEquals(9 - 4, layer.points().getX(5), 0);
    }

    @Test
    public void emittedParticlesTakeTheAtlasRegionsOfTheirImages() throws Exception {
        ParticleLayer layer = new ParticleLayer(30, true);
        // The parser reads one emitter with two image names and a life of 40.
        layer.addSprites(EmitterParser.parse(new ByteArrayInputStream(
                "[{\"images\": [\"a.png\", \"b.png\"], \"life\": 40}]".getBytes("UTF-8"))));
        ParticleLayer.TextureAtlas atlas = new ParticleLayer.TextureAtlas();
        atlas.addRegion("a.png", "");
        atlas.addRegion("b.png", "");
        // Each image takes one half of a 32-wide atlas row, so a.png spans u 0..0.5 and b.png
        // spans u 0.5..1.
        atlas.getRegion("a.png").setUvRect(16, 16, 0, 0, 32, 16);
        atlas.getRegion("b.png").setUvRect(16, 16, 16, 0, 32, 16);
        layer.setAtlas(atlas);
        TreeSet<String> lefts = new TreeSet<>();
        for (int i = 0; i < 30; i++) {
            layer.onDrawStart();
        }
        for (int i = 0; i < 30; i++) {
            lefts.add(layer.getState(i).getMarginPoint().x + "-" + layer.getState(i).getInsetPoint().x);
        }
        // The set holds the u span of each of the 30 transforms. Only the two regions appear, so
        // every transform took one of the listed images, and both were used.
        assertEquals("[0.0-0.5, 0.5-1.0]", lefts.toString());
    }

    /**
     * Lists the x positions of the visible transforms among the first three, in index order.
     */
    private static String shown(ParticleLayer layer) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            SpriteTransform state = layer.getState(i);
            if (state.isVisible()) {
                out.append(out.length() > 0 ? " " : "").append((int) state.position.x);
            }
        }
        return out.toString();
    }
}
