/*
 * Checks that a keyboard view passes touches and simulated presses to its action listener. It
 * builds a 1000 by 400 keyboard and records each press as character, fromUI flag and the view's
 * simulating flag. It then touches the h key, schedules simulated presses and advances the main
 * looper by hand to see when they fire.
 */
package com.android.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.cmcm.keyboard.settings.KeyboardSettings;
import com.lantavel.common.utils.AppContext;
import com.lantavel.preview.keyboard.KeyboardPreviewConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseKeyboardViewTest {

    @Test
    public void touchesAndSimulatedPressesReachTheListener() {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(context);
        KeyboardSettings.init(new KeyboardPreviewConfig());
        KeyboardBuilder.KeyboardBuilderHelper builder =
                new KeyboardBuilder.KeyboardBuilderHelper(context, new EditorInfo());
        builder.setKeyboardSize(1000, 400);
        BaseKeyboardView view = new BaseKeyboardView(context, Robolectric.buildAttributeSet().build());
        view.setKeyboard(builder.build().getKeyboard(0));
        final BaseKeyboardView keyboardView = view;
        // Each entry reads the view's simulating flag at the moment of the press, which separates
        // simulated presses from touched ones.
        final List<String> presses = new ArrayList<>();
        view.setKeyboardActionListener(new KeyboardActionListener.KeyListenerAdapter() {
            @Override
            public void onKeyPress(int x, int code, int repeatCount, boolean fromUI) {
                presses.add((char) code + ":" + fromUI + ":" + keyboardView.isSimulatingInput());
            }
        });

        Key h = view.getKeyboard().getKey('h');
        // Five pixels in from the key's corner, so the touch lands inside h.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, h.getX() + 5, h.getY() + 5, 0);
        // Touch is off at first, so the view declines the event; after setTouchEnabled the same
        // event is taken.
        assertEquals(false, view.dispatchTouchEvent(down));
        view.setTouchEnabled(true);
        assertTrue(view.dispatchTouchEvent(down));

        view.simulateKeyPress(view.getKeyboard().getKey('e'), 1000);
        // A null key produces nothing that reaches the listener: only h and e are ever recorded.
        view.simulateKeyPress(null, 1000);
        // At 999 of the 1000 ms delay only the touched h has arrived. One more millisecond fires
        // e, with fromUI false while the view reports simulated input, and the flag is off again
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(1, presses.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("[h:true:false, e:false:true]", presses.toString());
        assertEquals(false, view.isSimulatingInput());
    }
}
