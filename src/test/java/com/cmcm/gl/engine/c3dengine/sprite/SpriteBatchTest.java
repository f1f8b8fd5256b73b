/*
 * Checks how SpriteBatch writes sprites into its shared point and face buffers and how it answers
 * touches. Each added sprite takes four points and two faces, and remembers its corners through
 * topLeftIndex and bottomRightIndex, which corners() reads back as two x,y pairs. A change to a
 * sprite reaches the buffers only once refresh is called.
 */
package com.cmcm.gl.engine.c3dengine.sprite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cmcm.gl.engine.c3dengine.event.ClickListener;
import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpriteBatchTest {

    private static float[] corners(SpriteBatch batch, Sprite sprite) {
        return new float[] {batch.points().getX(sprite.topLeftIndex), batch.points().getY(sprite.topLeftIndex),
                batch.points().getX(sprite.bottomRightIndex), batch.points().getY(sprite.bottomRightIndex)};
    }

    @Test
    public void sizedSpritesAreLaidOutInTheirOwnSlotsAndOnlyClickableOnesTakeTouches() {
        SceneConstants.setScreenSize(1, 1);
        SpriteBatch batch = new SpriteBatch();
        Sprite plain = new Sprite(0, 0, 40, 40);
        Sprite button = new Sprite(10, 0, 40, 40);
        button.clickHandler = new ClickListener() {
        };
        Sprite far = new Sprite(200, 100, 20, 10);
        far.scale.set(2, 2, 1);
        far.clickHandler = button.clickHandler;
        batch.addSprite(plain);
        batch.addSprite(button);
        batch.addSprite(far);
        // Three sprites give 3 × 4 = 12 points and 3 × 2 = 6 faces.
        assertEquals(12, batch.points().size());
        assertEquals(6, batch.faces().size());
        // The plain 40x40 sprite at the origin spans plus and minus 20, with y growing upward, so
        // its top-left is (-20, 20).
        assertArrayEquals(new float[] {-20, 20, 20, -20}, corners(batch, plain), 0);
        // The scale of 2 applies to the position as well as the size. The centre becomes (400,
        // 200) and the half-extents 20 and 10, giving 380..420 on x and 210..190 on y.
        assertArrayEquals(new float[] {380, 210, 420, 190}, corners(batch, far), 0);

        // (5, 5) lies inside the button, which spans -10..30 on x.
        assertTrue(batch.calTouchCollision(5, 5));
        // (-15, 0) lies only inside the plain sprite, and that sprite has no click handler, so the
        // touch misses.
        assertFalse(batch.calTouchCollision(-15, 0));
        assertFalse(batch.calTouchCollision(1000, 1000));

        // a sprite whose uv corners are scaled is touched where it is drawn
        button.defaultScale.set(2, 2, 1);
        button.refresh();
        assertTrue(batch.calTouchCollision(25, 0));
        assertFalse(batch.calTouchCollision(50, 0));

        // A hidden sprite keeps its four slots, so the point count stays 12, but its corners
        // collapse to zero.
        plain.visible = false;
        plain.refresh();
        assertEquals(12, batch.points().size());
        assertArrayEquals(new float[] {0, 0, 0, 0}, corners(batch, plain), 0);
    }

    @Test
    public void aSpriteIsRotatedInDegreesThenMovedByItsPivot() {
        SpriteBatch batch = new SpriteBatch();
        Sprite sprite = new Sprite(0, 0, 4, 2);
        sprite.rotation.z = 90;
        sprite.pivot.x = 3;
        sprite.pivot.y = 4;
        batch.addSprite(sprite);
        // The 4x2 corners (-2, 1) and (2, -1) turn 90 degrees to (-1, -2) and (1, 2). Adding the
        // pivot (3, 4) then gives (2, 2) and (4, 6).
        assertArrayEquals(new float[] {2, 2, 4, 6}, corners(batch, sprite), 1e-4f);
    }
}
