package com.cmcm.gl.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cmcm.gl.widget.GLLinearLayout;
import com.cmcm.gl.widget.GLRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GLViewTreeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> touches = new ArrayList<>();
    private GLRelativeLayout root;
    private GLView keyboard, button;

    /** A 400x300 root: a 100 px keyboard at its bottom and a strip of two buttons above it. */
    private void buildTree() {
        root = new GLRelativeLayout(context);
        keyboard = new Touchable("keyboard");
        keyboard.id = 1;
        GLRelativeLayout.LayoutParams keyboardParams = new GLRelativeLayout.LayoutParams(-1, 100);
        keyboardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        keyboard.setLayoutParams(keyboardParams);
        root.addView(keyboard);
        GLLinearLayout strip = new GLLinearLayout(context, null, 0);
        GLRelativeLayout.LayoutParams stripParams = new GLRelativeLayout.LayoutParams(-1, -2);
        stripParams.addRule(RelativeLayout.ABOVE, 1);
        strip.setLayoutParams(stripParams);
        strip.addView(new Touchable("first"));
        strip.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(30, 20));
        button = new Touchable("second");
        button.setLayoutParams(new LinearLayout.LayoutParams(40, 25));
        strip.addView(button);
        root.addView(strip);
        root.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 300);
    }

    @Test
    public void layoutFollowsTheRulesAndTellsListenersOfChanges() {
        buildTree();
        GLView strip = root.getChildAt(1);
        assertArrayEquals(new int[] {0, 200, 400, 300}, bounds(keyboard));
        assertArrayEquals(new int[] {0, 175, 400, 200}, bounds(strip));
        assertArrayEquals(new int[] {30, 0, 70, 25}, bounds(button));

        List<String> changes = new ArrayList<>();
        keyboard.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) ->
                changes.add(t + "," + b + " was " + ot + "," + ob));
        root.layout(0, 0, 400, 300);
        assertTrue(changes.isEmpty());
        root.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 500);
        assertEquals(List.of("400,500 was 200,300"), changes);
    }

    @Test
    public void aGestureGoesToTheViewThatTookItsDown() {
        buildTree();
        assertTrue(root.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 190)));
        assertTrue(root.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 260)));
        assertTrue(root.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 250)));
        assertFalse(root.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 10)));
        assertEquals(List.of("second 0 20,15", "second 2 20,85", "keyboard 0 10,50"), touches);
    }

    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    private static int[] bounds(GLView view) {
        return new int[] {view.left, view.top, view.right, view.bottom};
    }

    private class Touchable extends GLView {
        private final String name;

        Touchable(String name) {
            super(context);
            this.name = name;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touches.add(name + " " + event.getActionMasked() + " " + (int) event.getX() + "," + (int) event.getY());
            return true;
        }
    }
}
