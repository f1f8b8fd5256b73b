package com.cmcm.gl.engine.c3dengine.sprite;

import static org.junit.Assert.assertEquals;

import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;
import com.cmcm.gl.engine.math.PaintState;
import com.cmcm.gl.engine.math.Vector2;
import com.cmcm.gl.engine.math.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpriteBatchTest {

    @Test
    public void aSpriteIsLaidOutAtItsOwnSlotsMovedByItsPivot() {
        SceneConstants.setScreenSize(1, 1);
        SpriteBatch batch = new SpriteBatch();
        Sprite sprite = new Sprite();
        sprite.bottomLeft = new Vector3();
        sprite.bottomRight = new Vector3();
        sprite.topLeft = new Vector3();
        sprite.topRight = new Vector3();
        sprite.uvBottomLeft = new Vector3();
        sprite.uvBottomRight = new Vector3();
        sprite.uvTopLeft = new Vector3();
        sprite.uvTopRight = new Vector3();
        sprite.scale = new Vector3(1, 1, 1);
        sprite.defaultScale = new Vector3(1, 1, 1);
        sprite.rotation = new Vector3(0, 0, 90);
        sprite.color = new PaintState();
        sprite.pivot = new Vector2(3, 4);
        sprite.visible = true;
        sprite.bottomRightIndex = 4;
        sprite.bottomLeftIndex = 5;
        sprite.topRightIndex = 6;
        sprite.topLeftIndex = 7;
        batch.addSprite(sprite);
        assertEquals(8, batch.points().size());
        assertEquals(3, batch.points().getX(sprite.topLeftIndex), 1e-4);
        assertEquals(4, batch.points().getY(sprite.bottomRightIndex), 1e-4);
    }
}
