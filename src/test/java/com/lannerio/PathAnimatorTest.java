/*
 * Parses SVG path data into a PathAnimator and sets repeat, finishTime and easing through
 * parseAttributes. The animator is attached to one shared sprite, whose position or rotation is
 * read after each update(). The tests check that repeat "1" loops, "0" stops and "2" reverses.
 * They also check that a sprite on a square turns to face each side, that easing changes how far
 * it gets, and that pause, stop and play act on later updates.
 */
package com.lannerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cmcm.gl.engine.c3dengine.objects.BaseScene;
import com.engine.sprite.BaseSprite;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A closed path of 600 units covered in 2000 ms: 5 units, one 120th of the path, a frame. */
@RunWith(RobolectricTestRunner.class)
public class PathAnimatorTest {
    /**
     * The closed second path runs 300 out and 300 back, which is the 600 units in the class
     * comment: 600 / 5 gives a lap of 120 updates.
     */
    private static final String SVG = "<svg><path d=\"M0 0 L9 9\"/><path d=\"M0 0 L300 0 Z\"/></svg>";
    /**
     * One sprite is shared by every animator in a test; run reads its x after each update.
     */
    private final BaseSprite sprite = new BaseSprite(null, new BaseScene());

    private PathAnimator animator(String repeat, String easing) {
        PathAnimator animator = new PathAnimator(null, new ByteArrayInputStream(SVG.getBytes()));
        PathAnimator.parseAttributes(Map.of("repeat", repeat, "finishTime", "2000", "easing", easing), animator);
        animator.setTarget(sprite);
        return animator;
    }

    /** The sprite's x after each of the given number of updates, from 1. */
    private float[] run(PathAnimator animator, int frames) {
        // Index 0 stays unused, so xs[i] is the x after the i-th update.
        float[] xs = new float[frames + 1];
        for (int i = 1; i <= frames; i++) {
            animator.update();
            xs[i] = sprite.getPosition().x;
        }
        return xs;
    }

    @Test
    public void theSpriteLoopsPingPongsOrStopsAtTheEndOfThePath() {
        float[] loop = run(animator("1", "LINEAR_EASE_NONE"), 200);
        // The looping sprite has moved by update 120 and is back at update 1's x at 121, one lap
        // later.
        assertNotEquals(loop[1], loop[120], 0f);
        assertEquals(loop[1], loop[121], 0f);
        assertEquals(loop[2], loop[123], 0f);

        float[] once = run(animator("0", "LINEAR_EASE_NONE"), 200);
        // Without repeat, the x from update 121 to 200 stays at update 1's value, while the
        // looping one ends elsewhere.
        assertEquals(once[1], once[121], 0f);
        assertEquals(once[1], once[200], 0f);
        assertNotEquals(loop[200], once[200], 0f);

        float[] pingPong = run(animator("2", "LINEAR_EASE_NONE"), 245);
        // Reversing mirrors the positions around update 121.5 (113 and 130, 120 and 123 add up to
        // 243), and by 244 x is rising again on the next forward run.
        assertEquals(pingPong[120], pingPong[123], 0f);
        assertEquals(pingPong[113], pingPong[130], 0f);
        assertTrue(pingPong[244] > pingPong[243]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSpriteOnASquarePathHeadsAlongEachSide() {
        // A 360-unit square in 2000 ms gives 30 updates a side, so 15 updates puts the sprite mid
        // first side and each further 30 moves it to the middle of the next side.
        PathAnimator square = new PathAnimator(null, new ByteArrayInputStream("<path d=\"M0 0 L90 0 L90 90 L0 90 Z\"/>".getBytes()));
        PathAnimator.parseAttributes(Map.of("finishTime", "2000"), square);
        square.setTarget(sprite);
        run(square, 15);
        // Rotation about y is expected as 90 along +x, 0 along +y, −90 along −x and 180 along −y.
        for (float heading : new float[] {90f, 0f, -90f, 180f}) {
            assertEquals(heading, sprite.getRotation().y, 0f);
            run(square, 30);
        }
    }

    @Test
    public void easingShapesTheMotionAndScriptsPauseStopAndPlayIt() {
        // After 60 of 120 updates, circular ease-in has moved forward but lies behind the linear
        // run's x.
        float linear = run(animator("1", "LINEAR_EASE_NONE"), 60)[60];
        PathAnimator eased = animator("1", "CIRC_EASE_IN");
        float[] xs = run(eased, 60);
        assertTrue(xs[60] > xs[1] && xs[60] < linear);

        // Pause keeps the x, stop returns the next update to update 1's x, and after play two
        // updates end on update 2's x.
        eased.execute("pause");
        eased.update();
        assertEquals(xs[60], sprite.getPosition().x, 0f);
        eased.execute("stop");
        eased.update();
        assertEquals(xs[1], sprite.getPosition().x, 0f);
        eased.execute("play");
        eased.update();
        eased.update();
        assertEquals(xs[2], sprite.getPosition().x, 0f);
    }
}
