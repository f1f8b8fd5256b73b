package com.cmcm.gl.engine.c3dengine.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;
import com.cmcm.gl.engine.data.buffer.PointBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneObjectsTest {

    @Before
    public void unitScreen() {
        // with the identity projection a point's screen position is its scene position
        SceneConstants.setScreenSize(1, 1);
    }

    @Test
    public void sphereHasARingOfVerticesPerStackAndTwoFacesPerCell() {
        SphereObject sphere = new SphereObject(2, 8, 4);
        PointBuffer points = sphere.points();
        assertEquals(45, points.size());
        assertEquals(64, sphere.faces().size());
        for (int i = 0; i < points.size(); i++) {
            float x = points.getX(i), y = points.getY(i), z = points.getZ(i);
            assertEquals(2, Math.sqrt(x * x + y * y + z * z), 1e-4);
        }
        assertEquals(2, points.getY(0), 1e-4);
        assertEquals(-2, points.getY(44), 1e-4);
    }

    @Test
    public void containerTracksItsOriginAndHitsTheLastChild() {
        final int[] posted = {0};
        ContainerObject container = new ContainerObject(() -> posted[0]++);
        Shape2 back = new Shape2(4, 4);
        Shape2 front = new Shape2(1, 1);
        front.position().x = 1;
        container.addChild(back);
        container.addChild(front);
        BaseScene root = new BaseScene();
        root.position().set(2, 1, 0);
        root.addChild(container);
        root.dispatchDraw();
        assertEquals(2, container.position().x, 0);
        assertEquals(1, container.position().y, 0);
        container.dispatchDraw();
        assertSame(front, container.hitTest(1.2f, 0.2f));
        assertSame(back, container.hitTest(-1.5f, 1.5f));
        assertNull(container.hitTest(3, 3));
        front.visible(false);
        assertSame(back, container.hitTest(1.2f, 0.2f));

        // one invalidation reaches the view per draw cycle
        front.invalidate();
        container.invalidate();
        assertEquals(1, posted[0]);
        container.dispatchDraw();
        container.invalidate();
        assertEquals(2, posted[0]);
    }
}
