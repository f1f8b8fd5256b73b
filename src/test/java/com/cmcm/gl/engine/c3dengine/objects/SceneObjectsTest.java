/*
 * Checks scene objects under a 1 by 1 screen with an identity projection. SphereObject builds
 * rings of vertices on a radius. A container follows its parent's position, hit-tests its visible
 * children from the last added, and posts one invalidation per draw. TextObject measures its text
 * into one textured quad placed by its alignment. FrameSequence plays frames once, looped or back
 * and forth. FontBounds stands in for font measurement.
 */
package com.cmcm.gl.engine.c3dengine.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;
import com.cmcm.gl.engine.data.buffer.PointBuffer;
import com.cmcm.gl.engine.math.MatrixUtils;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPaint;

@RunWith(RobolectricTestRunner.class)
public class SceneObjectsTest {

    @Before
    public void unitScreen() {
        // with the identity projection a point's screen position is its scene position
        SceneConstants.setScreenSize(1, 1);
        // The projection matrix is shared static state, so it is reset before each test.
        android.opengl.Matrix.setIdentityM(MatrixUtils.projectionMatrix, 0);
    }

    @Test
    public void sphereHasARingOfVerticesPerStackAndTwoFacesPerCell() {
        // The grid gives (8 + 1) × (4 + 1) = 45 vertices and 8 × 4 cells with two faces each, 64
        // in all. Every vertex lies at radius 2, from the top pole at y 2 down to the bottom pole
        // at y -2.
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
        // The array lets the anonymous Invalidator count posts that the test can read.
        final int[] posted = {0};
        ContainerObject container = new ContainerObject(new ContainerObject.Invalidator() {
            @Override
            public void postInvalidate() {
                posted[0]++;
            }
        });
        Shape2 back = new Shape2(4, 4);
        Shape2 front = new Shape2(1, 1);
        front.position().x = 1;
        container.addChild(back);
        container.addChild(front);
        BaseScene root = new BaseScene();
        root.position().set(2, 1, 0);
        root.addChild(container);
        // Drawing the root is what copies its 2, 1 offset into the container's position.
        root.dispatchDraw();
        assertEquals(2, container.position().x, 0);
        assertEquals(1, container.position().y, 0);
        container.dispatchDraw();
        // The point 1.2, 0.2 lies on both children, and the one added last wins. Once that child
        // is hidden, the point falls through to the back child.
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

    /** Text bounds of 10 px a letter (12 in monospace), 36 px high, as a font gives them (legacy graphics has none). */
    @Implements(Paint.class)
    public static class FontBounds extends ShadowPaint {
        /**
         * The real Paint is needed to read the typeface chosen on it.
         */
        @RealObject
        private Paint paint;

        @Implementation
        protected void getTextBounds(String text, int start, int end, Rect bounds) {
            // For "hello" the bounds run from 2 to 2 + 5 × 10 = 52 across and from -30 to 6 down.
            // The test expects a width of 52 and a height of 38.
            int letter = paint.getTypeface() == Typeface.MONOSPACE ? 12 : 10;
            bounds.set(2, -30, 2 + letter * (end - start), 6);
        }
    }

    @Test
    @Config(shadows = FontBounds.class)
    public void textIsMeasuredIntoOneTexturedQuadPlacedByItsAlignment() {
        TextObject text = new TextObject();
        text.setTextSize(30);
        text.setText("hello");
        // prepare builds the child quad and its texture; null is accepted as its argument here.
        text.prepare(null);
        assertEquals(52, text.width(), 0);
        assertEquals(38, text.height(), 0);
        Shape2 quad = (Shape2) text.children().get(0);
        // By default the quad is centred, at x = -width / 2. Alignment 2 moves it to -width and
        // alignment 1 to 0.
        assertEquals(-text.width() / 2, quad.position().x, 0);
        // the texture drew the bitmap and the quad took its size
        assertEquals(text.width(), quad.points().getX(0), 0);
        // Point 0 of the quad sits at width, -height, so the quad takes the measured size.
        assertEquals(-text.height(), quad.points().getY(0), 0);
        assertNotEquals(0, quad.texture().getId());

        text.setAlignment(2);
        text.refresh();
        assertEquals(-text.width(), quad.position().x, 0);
        text.setAlignment(1);
        text.refresh();
        assertEquals(0, quad.position().x, 0);

        // a new typeface alone measures the text again
        text.setTypeface(Typeface.MONOSPACE);
        text.refresh();
        assertEquals(62, text.width(), 0);
    }

    @Test
    public void frameSequencesPlayOnceLoopOrPingPong() {
        // Each frame is an identity matrix with x translation i, so AABB_MATRIX[12] tells which
        // frame was drawn.
        ArrayList<float[]> frames = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            float[] frame = new float[16];
            android.opengl.Matrix.setIdentityM(frame, 0);
            frame[12] = i;
            frames.add(frame);
        }
        FrameSequence sequence = new FrameSequence(0, 0, frames);
        // Mode 0 holds the last frame and mode 1 wraps to the first. Mode 2 turns at each end
        // without repeating the end frame: 1 2 3 2 1 2 3.
        assertEquals("1 2 3 3 3", play(sequence, 5));
        sequence.reset();
        sequence.setPlayMode(1);
        assertEquals("1 2 3 1 2", play(sequence, 5));
        sequence.reset();
        sequence.setPlayMode(2);
        assertEquals("1 2 3 2 1 2 3", play(sequence, 7));

        // a shorter list set after playback passed its end plays from its first frame
        sequence.setPlayMode(0);
        // Three draws leave the sequence at its end before a one-frame list replaces the frames.
        play(sequence, 3);
        ArrayList<float[]> shorter = new ArrayList<>(frames.subList(0, 1));
        sequence.setFrames(shorter);
        assertEquals("1 1", play(sequence, 2));
    }

    /**
     * Each draw is wrapped in a push and pop so the shared matrix stack is left as it was. The
     * frame's x translation is then read from AABB_MATRIX.
     */
    private static String play(FrameSequence sequence, int draws) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < draws; i++) {
            MatrixUtils.pushMatrix();
            sequence.drawMVPMatrix();
            MatrixUtils.popMatrix();
            out.append(i > 0 ? " " : "").append((int) sequence.AABB_MATRIX[12]);
        }
        return out.toString();
    }
}
