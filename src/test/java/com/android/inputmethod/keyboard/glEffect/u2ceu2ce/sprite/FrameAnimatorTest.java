/*
 * Tests FrameAnimator tinting a held key's body from a frame file. animate may run on another
 * thread, but the tint appears only after the GL engine runs a frame and draw is called, and it
 * stops once the key is released. The second test checks that AnimatedSprite hands out states
 * starting from the first, places a state from its size and position, and rewinds on reset.
 */
package com.android.inputmethod.keyboard.glEffect.u2ceu2ce.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.glEffect.Commander;
import com.android.inputmethod.keyboard.glEffect.KeyTile;
import com.cmcm.gl.engine.c3dengine.GLEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FrameAnimatorTest {

    @Test
    public void heldKeyIsTintedByTheFramesOnTheGlThreadUntilReleased() throws InterruptedException {
        Key key = new Key('a', "a", 0, 0, 10, 10);
        Commander commander = new Commander(2);
        commander.begin();
        final KeyTile tile = commander.getTile();
        tile.setKey(key);
        EffectState body = commander.obtainEffect();
        // The body starts black, so any red seen later comes from the frames.
        body.setColor(0xFF000000);
        tile.addEffectLast(body);
        commander.finish();

        final FrameAnimator animator = new FrameAnimator();
        // One frame blends 0.5 of colour FFC86400 over the black body: red 200 gives 100, green
        // 100 gives 50, and alpha stays 255.
        animator.loadFrames(new ByteArrayInputStream(
                "{fps: 1, frames: [{blend: 0.5, color: '#FFC86400'}]}".getBytes(StandardCharsets.UTF_8)));
        commander.sendKey(key);
        Thread other = new Thread(new Runnable() {
            @Override
            public void run() {
                animator.animate(tile);
            }
        });
        other.start();
        other.join();
        // animate has run and returned, yet draw applies nothing until runFrame.
        animator.draw();
        assertEquals(0, body.getColor().red);
        GLEngine.getInstance().runFrame();

        animator.draw();
        assertEquals(100, body.getColor().red);
        assertEquals(50, body.getColor().green);
        assertEquals(255, body.getColor().alpha);

        commander.releaseKey(key);
        animator.draw();
        // The body is reset to black after the release, and the next draw leaves it black.
        body.setColor(0xFF000000);
        animator.draw();
        assertEquals(0, body.getColor().red);
    }

    @Test
    public void statesAreHandedOutFromTheFirstAndPlacedByTheirQuad() {
        AnimatedSprite sprite = new AnimatedSprite(2);
        EffectState first = sprite.takeNextState();
        assertTrue(first == sprite.getState(0));
        assertEquals(6, sprite.getFaceBufferLimit());
        first.setWidth(10);
        first.setHeight(4);
        first.setX(2);
        first.setY(3);
        first.reset();
        // reset derives the corners: x 2 plus width 10 gives 12, and y 3 minus height 4 gives -1.
        assertEquals(12, first.bottomRight.x, 0);
        assertEquals(-1, first.bottomRight.y, 0);
        com.cmcm.gl.engine.texture.atlas.Quad quad = new com.cmcm.gl.engine.texture.atlas.Quad(0.25f, 0.5f, 0.75f, 1f);
        first.offset.set(0.1f, 0, 0);
        // In relative mode the 0.1 offset is added to the quad's position.
        first.setRelative(true);
        first.applyQuad(quad);
        assertEquals(quad.position.x + 0.1f, first.getOffsetPoint().x, 1e-6f);
        sprite.reset();
        assertTrue(first == sprite.takeNextState());
    }
}
