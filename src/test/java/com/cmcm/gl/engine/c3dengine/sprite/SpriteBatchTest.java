package com.cmcm.gl.engine.c3dengine.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpriteBatchTest {

    @Test
    public void spritesAreLaidOutAsQuadsAndOnlyClickableOnesTakeTouches() {
        SceneConstants.setScreenSize(1, 1);
        SpriteBatch batch = new SpriteBatch();
        Sprite plain = new Sprite(0, 0, 4, 2);
        Sprite button = new Sprite(10, 0, 2, 2);
        batch.addSprite(plain);
        batch.addSprite(button);
        assertEquals(8, batch.points().size());
        assertEquals(4, batch.faces().size());
        assertEquals(2, batch.points().getX(plain.bottomRightIndex), 0);
        assertEquals(-1, batch.points().getY(plain.bottomRightIndex), 0);
        assertEquals(9, batch.points().getX(button.topLeftIndex), 0);

        assertFalse(batch.calTouchCollision(0, 0));
        button.clickHandler = new com.cmcm.gl.engine.c3dengine.event.ClickListener() {
        };
        assertTrue(batch.calTouchCollision(10.5f, 0.5f));
        assertFalse(batch.calTouchCollision(0, 0));

        // a refresh lays the sprite out again in its own slots
        button.scale.set(2, 2, 1);
        button.rotation.z = 90;
        button.refresh();
        assertEquals(8, batch.points().size());
        assertEquals(-2, batch.points().getX(button.topRightIndex), 1e-4);
        assertEquals(22, batch.points().getY(button.topRightIndex), 1e-4);
    }
}
