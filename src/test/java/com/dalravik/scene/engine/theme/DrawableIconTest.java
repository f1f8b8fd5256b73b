/*
 * Checks that DrawableIcon maps an "@drawable/" reference to a PNG under res/drawable-xhdpi, and
 * gives null for a bare name without that prefix.
 */
package com.dalravik.scene.engine.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DrawableIconTest {

    @Test
    public void drawableReferencesPointIntoTheXhdpiFolder() {
        DrawableIcon icon = new DrawableIcon();
        icon.drawable = "@drawable/clock";
        assertEquals("res/drawable-xhdpi/clock.png", icon.getDrawablePath());
        icon.drawable = "clock";
        assertNull(icon.getDrawablePath());
    }
}
