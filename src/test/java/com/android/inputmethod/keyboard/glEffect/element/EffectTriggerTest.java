/*
 * Tests EffectTrigger: mode names parse without regard to case, null gives mode 0, and an action
 * matches only when its flag bits are set.
 */
package com.android.inputmethod.keyboard.glEffect.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EffectTriggerTest {

    @Test
    public void modeIgnoresCase() {
        EffectTrigger trigger = new EffectTrigger();
        trigger.parse("Keyboard");
        assertEquals(2, trigger.mode);
        trigger.parse("SUGGESTION");
        assertEquals(1, trigger.mode);
        trigger.parse(null);
        assertEquals(0, trigger.mode);
    }

    @Test
    public void eachActionNeedsItsFlag() {
        EffectTrigger trigger = new EffectTrigger();
        // Flags 5 match action 1, but action 3 fails because its bit 2 is not set.
        trigger.flags = 4 | 1;
        assertTrue(trigger.matches(1));
        assertFalse(trigger.matches(2));
        assertFalse(trigger.matches(3));
    }
}
