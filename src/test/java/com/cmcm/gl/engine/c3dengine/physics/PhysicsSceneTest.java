/*
 * Runs a PhysicsScene built from a JSON config through simulated frames and checks where its
 * bodies come to rest. scene() fixes the screen size and overrides loadBitmap so every texture
 * path yields a blank 16x16 bitmap. Each test then loads the config, sets gravity from a
 * sensor-style vector, steps the simulation by calling dispatchDraw, and reads each body's
 * SpriteTransform through the first child RenderNode. Each test calls destroy at the end.
 */
package com.cmcm.gl.engine.c3dengine.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.c3dengine.particles.RenderNode;
import com.cmcm.gl.engine.c3dengine.particles.SpriteTransform;
import com.cmcm.gl.engine.c3dengine.physics.scene.PhysicsScene;
import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhysicsSceneTest {
    /**
     * Five bodies in all: three circles of radius 20px, then two polygons 30 wide and 10dp high.
     * The loops therefore cover indices 0 to 4, where state 0 is a circle and state 4 a polygon.
     */
    private static final String CONFIG = "{\"unit\":100,\"gravityDamping\":1,\"bodys\":["
            + "{\"shape\":\"circle\",\"count\":3,\"radius\":\"20px\",\"texture\":\"ball.png\"},"
            + "{\"shape\":\"polygon\",\"count\":2,\"width\":\"30\",\"height\":\"10dp\",\"texture\":\"box.png\"}]}";

    private static PhysicsScene scene() {
        // The screen size is fixed before the scene is built, so every test starts from the same
        // screen.
        SceneConstants.setScreenSize(1080, 1920);
        return new PhysicsScene() {
            @Override
            public Bitmap loadBitmap(String path) {
                return Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            }
        };
    }

    private static void frames(PhysicsScene scene, int count) {
        for (int i = 0; i < count; i++) {
            scene.dispatchDraw();
        }
    }

    @Test
    public void bodiesFallInsideTheWallsAndFollowTheGravitySensor() {
        PhysicsScene scene = scene();
        scene.loadConfig(CONFIG);
        // the walls of the default 700 px box, where the bodies were spawned
        scene.setGravityFrom(new float[]{0, 9.8f, 0});
        frames(scene, 240);
        RenderNode node = (RenderNode) scene.children().get(0);
        for (int i = 0; i < 5; i++) {
            SpriteTransform body = node.getState(i);
            // A positive sensor y sends the bodies toward negative y. They end between -250 and
            // -350, resting against the floor of the box whose walls sit at plus and minus 350.
            assertTrue(body.position.y < -250 && body.position.y > -350);
            assertTrue(Math.abs(body.position.x) < 350);
            // its quad is drawn where it is
            assertEquals(body.position.y, (body.topLeft.y + body.bottomRight.y) / 2, 0.01);
        }
        // A circle's width is twice its 20px radius. The polygon keeps its unit-less width of 30.
        assertEquals(40, node.getState(0).getWidth(), 0);
        assertEquals(30, node.getState(4).getWidth(), 0);

        // Flipping the sign of the sensor y sends every body against the opposite wall.
        scene.setGravityFrom(new float[]{0, -9.8f, 0});
        frames(scene, 240);
        for (int i = 0; i < 5; i++) {
            assertTrue(node.getState(i).position.y > 250);
        }
        scene.destroy();
    }

    @Test
    public void bodiesPlacedBeforeTheFirstSizeEndUpInsideItsWalls() {
        PhysicsScene scene = scene();
        scene.loadConfig(CONFIG);
        // setSize comes after the bodies were spawned, yet they must end inside the new 400x300
        // walls, within plus and minus 200 on x and 150 on y.
        scene.setSize(400, 300);
        scene.setGravityFrom(new float[]{0, 9.8f, 0});
        frames(scene, 120);
        RenderNode node = (RenderNode) scene.children().get(0);
        for (int i = 0; i < 5; i++) {
            assertTrue(Math.abs(node.getState(i).position.x) < 200 && Math.abs(node.getState(i).position.y) < 150);
        }
        scene.destroy();
    }

    @Test
    public void aSceneWhoseConfigFailedTakesSensorUpdates() {
        PhysicsScene scene = scene();
        // The config has no bodys array. The test passes if a gravity update and a frame still run
        // without throwing.
        scene.loadConfig("{\"unit\":100}");
        scene.setGravityFrom(new float[]{0, 9.8f, 0});
        frames(scene, 1);
        scene.destroy();
    }
}
