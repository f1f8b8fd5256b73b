package com.lantavel.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.keyboard.BaseKeyboardView;
import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.glEffect.view.EffectView;
import com.cmcm.gl.engine.GlEngine;
import com.cmcm.gl.view.GLView;
import com.cmcm.gl.view.GLViewGroup;
import com.cmcm.gl.widget.GLImageView;
import com.lantavel.preview.view.FakeSuggestionContainer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KeyboardThemePreviewTest {

    private static List<String> presses() {
        List<String> presses = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BaseKeyboardView")) {
            presses.add(item.msg);
        }
        return presses;
    }

    @Test
    public void launcherShowsThePreviewTypesTheGreetingThenTakesRealPresses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Start.installTheme(context);
        Start.launch(context);
        Start.startSurface();
        GLView root = GlEngine.getInstance().getViewRoot().getView();
        assertTrue(((GLViewGroup) root).getChildAt(0) instanceof GLImageView);
        assertTrue(root.findViewById(R.id.bg_view) instanceof EffectView);
        assertEquals(3, ((FakeSuggestionContainer) root.findViewById(R.id.suggestion_strip_view_group)).getChildCount());
        BaseKeyboardView keyboard = (BaseKeyboardView) root.findViewById(R.id.keyboard_view);

        Start.runFrames(900);
        assertEquals(0, presses().size());
        GLView background = root.findViewById(R.id.bg_view);
        GLViewGroup group = background.getParent();
        assertEquals(keyboard.getWidth(), group.getWidth());
        assertEquals(keyboard.getHeight() + context.getResources().getDimensionPixelSize(
                R.dimen.config_suggestions_strip_toolbar_height), group.getHeight());
        assertEquals(group.getHeight(), background.getHeight());
        Start.runFrames(100);
        assertEquals(1, presses().size());
        Start.runFrames(1800);
        assertEquals(7, presses().size());
        Start.runFrames(300);
        assertEquals("[simulated press h, simulated press e, simulated press y, simulated press a, "
                + "simulated press l, simulated press i, simulated press c, simulated press e]", presses().toString());
        View surface = GlEngine.getInstance().getRootView();

        Key g = keyboard.getKeyboard().getKey('g');
        float y = surface.getHeight() - keyboard.getHeight() + g.getY() + 5;
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, g.getX() + 5, y, 0));
        assertEquals("press g", presses().get(8));
    }
}
