/*
 * Tests the engine from the Android view side. GlEngine.create builds a host view and a GL view
 * root, and its boolean chooses a translucent surface. Laying out the host sizes the root's
 * content. A touch on the host reaches the content view with unchanged coordinates and is also
 * kept in RenderSurfaceView.touchX and touchY. Attaching the host to a window lends that window's
 * token to the view root's attach info, and detaching clears it. MatrixLog replaces GLES20 so that
 * every 4x4 matrix uniform is logged, which shows where a hardware-layered group draws.
 */
package com.cmcm.gl.engine.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cmcm.gl.engine.GlEngine;
import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;
import com.cmcm.gl.view.GLView;
import com.cmcm.gl.widget.GLRelativeLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@RunWith(RobolectricTestRunner.class)
public class RenderSurfaceViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theHostViewsSizeAndTouchesReachTheGlContent() {
        GlEngine engine = GlEngine.create(context, false);
        final List<String> seen = new ArrayList<String>();
        engine.setContentView(new GLView(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                seen.add(event.getActionMasked() + " " + (int) event.getX() + "," + (int) event.getY());
                return true;
            }
        });
        View host = engine.getRootView();
        // The content view takes exactly the 400x300 host size.
        host.layout(0, 0, 400, 300);
        assertEquals(400, engine.getViewRoot().getView().getWidth());
        assertEquals(300, engine.getViewRoot().getView().getHeight());
        // The arguments are down time, event time, action, x, y and meta state. "0 50,190" is
        // ACTION_DOWN at the same coordinates, since the content sits at the host's origin.
        assertTrue(host.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 190, 0)));
        assertEquals(List.of("0 50,190"), seen);
        // These static fields hold the last touch, so an earlier test's touch would be overwritten
        // here.
        assertEquals(50f, RenderSurfaceView.touchX, 0f);
        assertEquals(190f, RenderSurfaceView.touchY, 0f);
    }

    @Test
    public void theWindowTokenIsLentWhileAttached() {
        GlEngine engine = GlEngine.create(context, false);
        // setup gives the activity a real window, so the frame and the host view get a window
        // token once added.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        frame.addView(engine.getRootView());
        assertNotNull(engine.getViewRoot().getAttachInfo().mWindowToken);
        assertSame(engine.getRootView().getWindowToken(), engine.getViewRoot().getAttachInfo().mWindowToken);
        frame.removeView(engine.getRootView());
        // Once the host is removed, the root no longer holds the token.
        assertNull(engine.getViewRoot().getAttachInfo().mWindowToken);
    }

    @Test
    public void translucentSurfacesAskForAlpha() throws Exception {
        // The translucent surface asks for 8 bits per channel including alpha. The opaque one asks
        // for RGB 565 with no alpha. Both ask for a 16-bit depth and an 8-bit stencil.
        assertArrayEquals(new int[] {8, 8, 8, 8, 16, 8}, configSizes(GlEngine.create(context, true)));
        assertArrayEquals(new int[] {5, 6, 5, 0, 16, 8}, configSizes(GlEngine.create(context, false)));
    }

    /**
     * Reads GLSurfaceView's private mEGLConfigChooser by reflection, then its six size fields by
     * name. The names are in the same order as the expected arrays. getDeclaredField only finds
     * fields declared on the chooser's own class.
     */
    private static int[] configSizes(GlEngine engine) throws Exception {
        Field chooser = GLSurfaceView.class.getDeclaredField("mEGLConfigChooser");
        chooser.setAccessible(true);
        Object sizes = chooser.get(engine.getSurface());
        int[] bits = new int[6];
        String[] names = {"mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize", "mStencilSize"};
        for (int i = 0; i < 6; i++) {
            Field field = sizes.getClass().getDeclaredField(names[i]);
            field.setAccessible(true);
            bits[i] = field.getInt(sizes);
        }
        return bits;
    }

    /** GLES20 as Robolectric fakes it, keeping the matrices that draws are given. */
    @Implements(GLES20.class)
    public static class MatrixLog extends ShadowGLES20 {
        /**
         * The list is static because the shadowed GLES20 call is static. It persists across tests,
         * so it is cleared before the draw being checked.
         */
        static final List<float[]> matrices = new ArrayList<>();

        @Implementation
        protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
            // A copy is stored so that later writes by the caller into the same array do not
            // change logged matrices.
            matrices.add(value.clone());
        }
    }

    @Test
    @Config(shadows = MatrixLog.class)
    public void aLayeredGroupDrawsItsContentAndChildrenToFillItsLayer() {
        SceneConstants.setScreenSize(400, 300);
        GLRelativeLayout group = new GLRelativeLayout(context);
        group.setBackgroundColor(Color.RED);
        group.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        GLView child = new GLView(context);
        child.setBackgroundColor(Color.BLUE);
        child.setLayoutParams(new GLRelativeLayout.LayoutParams(-1, -1));
        group.addView(child);
        group.measure(View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        // The group is 80x60 and placed at (100, 200) on the 400x300 screen.
        group.layout(100, 200, 180, 260);
        RenderState screen = RenderLayer.createViewportState(400, 300);
        group.draw(screen);
        // Only the second draw's matrices are checked; those from the first draw are discarded.
        MatrixLog.matrices.clear();
        group.draw(screen);
        // the group's content, then the child's, from corner to corner of the layer
        for (int i = 0; i < 2; i++) {
            float[] corners = new float[8];
            // The group's top-left (0, 0) and bottom-right (80, -60), with y negated, are mapped
            // to clip space. They must land on (-1, -1) and (1, 1), so the content fills the layer
            // whatever the group's screen position.
            Matrix.multiplyMV(corners, 0, MatrixLog.matrices.get(i), 0, new float[] {0, 0, 0, 1}, 0);
            Matrix.multiplyMV(corners, 4, MatrixLog.matrices.get(i), 0, new float[] {80, -60, 0, 1}, 0);
            assertArrayEquals(new float[] {-1, -1, 0, 1, 1, 1, 0, 1}, corners, 1e-5f);
        }
        // then the layer itself
        assertEquals(3, MatrixLog.matrices.size());
    }
}
