package com.cmcm.gl.engine.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cmcm.gl.engine.GlEngine;
import com.cmcm.gl.engine.batch.BatchPool;
import com.cmcm.gl.engine.batch.item.RenderItem;
import com.cmcm.gl.engine.batch.item.ShapeClipItem;
import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;
import com.cmcm.gl.engine.text.element.TextElement;
import com.cmcm.gl.engine.texture.TextureRegion;
import com.cmcm.gl.view.GLES20RecordingCanvas;
import com.cmcm.gl.view.GLView;
import com.cmcm.gl.widget.GLImageView;
import com.cmcm.gl.widget.GLLinearLayout;
import com.cmcm.gl.widget.GLRelativeLayout;
import com.lantavel.preview.R;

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
    private final List<String> seen = new ArrayList<>();
    private final List<RenderLayer> lists = new ArrayList<>();
    private GLRelativeLayout root;
    private GLView keyboard, button;

    /** As the preview: a 100 px keyboard at the bottom of the content, a strip of buttons at the top. */
    private GlEngine engineWithContent() {
        GlEngine engine = GlEngine.create(context, false);
        root = new GLRelativeLayout(context);
        keyboard = new Probe("keyboard", R.id.keyboard_view);
        GLRelativeLayout.LayoutParams keyboardParams = new GLRelativeLayout.LayoutParams(-1, 100);
        keyboardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        keyboard.setLayoutParams(keyboardParams);
        root.addView(keyboard);
        GLLinearLayout strip = new GLLinearLayout(context, null, 0);
        GLRelativeLayout.LayoutParams stripParams = new GLRelativeLayout.LayoutParams(-1, -2);
        strip.setLayoutParams(stripParams);
        strip.addView(new Probe("first", 0));
        strip.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(30, 20));
        button = new Probe("second", 0);
        button.setLayoutParams(new LinearLayout.LayoutParams(40, 25));
        strip.addView(button);
        root.addView(strip);
        engine.setContentView(root);
        return engine;
    }

    @Test
    public void aSizeChangeLaysTheContentOutAtThatSize() {
        GlEngine engine = engineWithContent();
        keyboard.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) ->
                seen.add(l + "," + t + "," + r + "," + b + " was " + ot + "," + ob));
        engine.getRootView().layout(0, 0, 400, 300);
        engine.getRootView().layout(0, 0, 400, 300);
        assertEquals(List.of("0,200,400,300 was 0,0"), seen);
        assertEquals(400, root.getWidth());
        assertEquals(25, root.getChildAt(1).getHeight());
        engine.getRootView().layout(0, 0, 400, 500);
        assertEquals("0,400,400,500 was 200,300", seen.get(1));
    }

    @Test
    public void aTouchReachesTheGlViewUnderIt() {
        GlEngine engine = engineWithContent();
        View host = engine.getRootView();
        host.layout(0, 0, 400, 300);
        assertTrue(host.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 15, 0)));
        assertTrue(host.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 85, 0)));
        host.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 250, 0));
        assertEquals(List.of("second 0 20,15", "second 2 20,85", "keyboard 0 10,50"), seen);
        assertEquals(10f, RenderSurfaceView.touchX, 0f);
        assertEquals(250f, RenderSurfaceView.touchY, 0f);
    }

    @Test
    public void theWindowTokenIsLentWhileAttached() {
        GlEngine engine = engineWithContent();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        frame.addView(engine.getRootView());
        assertNotNull(engine.getViewRoot().getAttachInfo().mWindowToken);
        assertSame(engine.getRootView().getWindowToken(), engine.getViewRoot().getAttachInfo().mWindowToken);
        frame.removeView(engine.getRootView());
        assertNull(engine.getViewRoot().getAttachInfo().mWindowToken);
    }

    @Test
    public void translucentSurfacesAskForAlpha() throws Exception {
        assertArrayEquals(new int[] {8, 8, 8, 8, 16, 8}, configSizes(GlEngine.create(context, true)));
        assertArrayEquals(new int[] {5, 6, 5, 0, 16, 8}, configSizes(GlEngine.create(context, false)));
    }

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

    /** A frame, as the GL thread runs it: each view records its display list, which is drawn. */
    @Test
    public void aFrameDrawsTheTreeIntoDisplayLists() {
        GlEngine engine = engineWithContent();
        root.setBackgroundColor(Color.BLACK);
        GLImageView image = new GLImageView(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                lists.add(((GLES20RecordingCanvas) canvas).getDisplayList());
            }
        };
        image.setScaleType(GLImageView.ScaleType.FIT_XY);
        image.setImageResource(R.drawable.keyboard_theme_preview);
        image.setLayoutParams(new GLRelativeLayout.LayoutParams(-1, 50));
        root.addView(image);
        engine.getRootView().layout(0, 0, 400, 300);
        engine.onSurfaceCreated(null, null);
        engine.onSurfaceChanged(null, 400, 300);
        engine.onDrawFrame(null);

        RenderItem picture = (RenderItem) lists.get(1).get(0).item;
        assertEquals(400f, picture.width, 0f);
        assertEquals(50f, picture.height, 0f);
        assertNotEquals(0, picture.texture.getData().getId());
        assertEquals(((TextureRegion) picture.texture).getBitmap().getWidth(), image.getDrawable().getIntrinsicWidth());
        RenderLayer keyboardList = lists.get(0);
        assertEquals("hey", ((TextElement) ((RenderItem) keyboardList.get(0).item).texture).text);
        assertTrue(keyboardList.get(1).item instanceof ShapeClipItem);
        assertEquals(List.of("prepare", "draw"), seen);
    }

    /** GLES20 as Robolectric fakes it, keeping the matrices that draws are given. */
    @Implements(GLES20.class)
    public static class MatrixLog extends ShadowGLES20 {
        static final List<float[]> matrices = new ArrayList<>();

        @Implementation
        protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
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
        group.layout(100, 200, 180, 260);
        RenderState screen = RenderLayer.createViewportState(400, 300);
        group.draw(screen);
        MatrixLog.matrices.clear();
        group.draw(screen);
        // the group's content, then the child's, from corner to corner of the layer
        for (int i = 0; i < 2; i++) {
            float[] corners = new float[8];
            Matrix.multiplyMV(corners, 0, MatrixLog.matrices.get(i), 0, new float[] {0, 0, 0, 1}, 0);
            Matrix.multiplyMV(corners, 4, MatrixLog.matrices.get(i), 0, new float[] {80, -60, 0, 1}, 0);
            assertArrayEquals(new float[] {-1, -1, 0, 1, 1, 1, 0, 1}, corners, 1e-5f);
        }
        // then the layer itself
        assertEquals(3, MatrixLog.matrices.size());
    }

    private class Probe extends GLView {
        private final String name;

        Probe(String name, int id) {
            super(context);
            this.name = name;
            if (id != 0) {
                // the id as layout XML would give it
                try {
                    Field field = GLView.class.getDeclaredField("id");
                    field.setAccessible(true);
                    field.setInt(this, id);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            seen.add(name + " " + event.getActionMasked() + " " + (int) event.getX() + "," + (int) event.getY());
            return true;
        }

        /** The keyboard draws a label and hands a batch to the display list. */
        @Override
        protected void onDraw(Canvas canvas) {
            if (this == keyboard) {
                GLES20RecordingCanvas recorder = (GLES20RecordingCanvas) canvas;
                recorder.drawText("hey", 10, 20, new Paint());
                recorder.drawCommander(new BatchPool() {
                    @Override
                    public void prepare(ShapeClipItem item) {
                        seen.add("prepare");
                    }

                    @Override
                    public void draw(ShapeClipItem item) {
                        seen.add("draw");
                    }
                });
                lists.add(recorder.getDisplayList());
            }
        }
    }
}
