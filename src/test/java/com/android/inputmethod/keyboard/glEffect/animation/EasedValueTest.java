/*
 * Tests EasedValue as a clock whose progress counts the seconds seen between update calls, freezes
 * once a fadeOut has run its course, and calls onStart and onStop once each. Also tests
 * TrailBuffer, which keeps touch points stamped with that clock. ShadowSystemClock moves the time
 * that update reads.
 */
package com.android.inputmethod.keyboard.glEffect.animation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.android.inputmethod.keyboard.glEffect.trail.TrailBuffer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** EasedValue, the effects' clock, and TrailBuffer, which stamps touch points with it. */
@RunWith(RobolectricTestRunner.class)
public class EasedValueTest {

    @Test
    public void progressCountsSecondsOnlyWhileRunning() {
        // calls[0] counts onStart and calls[1] counts onStop; an array lets the anonymous subclass
        // change them.
        int[] calls = new int[2];
        EasedValue clock = new EasedValue() {
            @Override public void onStart() { calls[0]++; }
            @Override public void onStop() { calls[1]++; }
        };
        clock.update();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        clock.update();
        assertEquals(2f, clock.getProgress(), 1e-4);

        clock.fadeOut();
        // With no time passing, these updates let the fade finish, and afterwards ten more seconds
        // add nothing.
        for (int i = 0; i < 1000; i++) clock.update();
        float stopped = clock.getProgress();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        clock.update();
        assertEquals(stopped, clock.getProgress(), 0f);

        clock.fadeIn();
        clock.update();
        assertEquals(stopped, clock.getProgress(), 0f);
        assertArrayEquals(new int[] {1, 1}, calls);
    }

    @Test
    public void trailPushesOnDownAndDragsTheHeadOnMove() {
        EasedValue clock = new EasedValue();
        clock.update();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        clock.update();
        TrailBuffer trail = new TrailBuffer(3, clock);

        // Points are three floats each. The later down pushes 30, 40 to the front, and the earlier
        // point sits second, dragged by the move from 15, 25 with 1, 2 to 16, 27; the unused third
        // slot holds -9999.
        trail.handleEvent(10, 20, MotionEvent.ACTION_DOWN, 1, 2, true);
        trail.handleEvent(15, 25, MotionEvent.ACTION_MOVE, 1, 2, false);
        trail.handleEvent(30, 40, MotionEvent.ACTION_DOWN, 0, 0, false);
        float[] points = trail.getPoints();
        assertEquals(Arrays.toString(points), 30f, points[0], 0f);
        assertEquals(16f, points[3], 0f);
        assertEquals(27f, points[4], 0f);
        assertEquals(-9999f, points[8], 0f);
        // Only the point from the down flagged true keeps flag 1, and the last time is the clock's
        // 1 second.
        assertArrayEquals(new float[] {0f, 1f, 0f}, trail.getFlags(), 0f);
        assertEquals(1f, trail.getLastTime(), 1e-4);
        assertTrue(trail.isFilled());

        // An up leaves isFilled false.
        trail.handleEvent(0, 0, MotionEvent.ACTION_UP, 0, 0, false);
        assertFalse(trail.isFilled());
    }
}
