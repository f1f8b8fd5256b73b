/*
 * Checks how TextRenderer sizes the bitmap it renders text into and which strings it actually
 * draws. The TextCanvas shadow replaces Canvas text drawing, so every string drawn on any canvas
 * lands in the shared drawn list. Tests can then compare the exact text drawn, including where a
 * line was cut or split. Tests that read drawn clear it first, because the list outlives each
 * render call and each test.
 */
package com.cmcm.gl.engine.c3dengine.text;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** Legacy graphics: measureText gives one pixel a character, StaticLayout breaks lines at '\n'. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextRendererTest.TextCanvas.class)
public class TextRendererTest {
    /**
     * The list is static because Robolectric creates the shadow instances, and they hold no
     * reference to the test.
     */
    private static final List<String> drawn = new ArrayList<>();

    /** The legacy canvas, keeping the text drawn on any canvas. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        @Implementation
        @Override
        protected void drawText(String text, float x, float y, Paint paint) {
            drawn.add(text);
        }

        @Implementation
        @Override
        protected void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            // Only the start..end slice is recorded, which is the text that reaches the screen.
            drawn.add(text.subSequence(start, end).toString());
        }
    }

    @Test
    public void bitmapHasTheMeasuredSizePlusPadding() {
        TextRenderer renderer = new TextRenderer();
        renderer.setTextSize(20);
        renderer.paddingX = 4;
        renderer.paddingY = 2;
        Bitmap bitmap = renderer.render("hello");
        // The padding values are added to the measured text size exactly as given.
        assertEquals(renderer.actualWidth + 4, bitmap.getWidth());
        assertEquals(renderer.actualHeight + 2, bitmap.getHeight());
    }

    @Test
    public void autoWidthTakesTheMaximumWidth() {
        TextRenderer renderer = new TextRenderer();
        renderer.setAutoWidth(true);
        renderer.setMaxWidth(300);
        Bitmap bitmap = renderer.render("hi");
        // With auto width the bitmap takes the full maximum of 300, even though "hi" measures only
        // 2 pixels here.
        assertEquals(300, bitmap.getWidth());
        assertEquals(renderer.actualHeight, bitmap.getHeight());
    }

    @Test
    public void aLineTooWideForItsFixedSizeIsCutWithDots() {
        drawn.clear();
        TextRenderer renderer = new TextRenderer();
        renderer.fixedWidth = 8;
        // A fixed height of 20 holds a single line, so text that is too wide is cut rather than
        // wrapped.
        renderer.setHeight(20);
        renderer.render("hello world");
        renderer.render("hello");
        renderer.fixedWidth = 10;
        renderer.roundedBackground = true;
        renderer.cornerRadius = 1;
        renderer.render("hello world");
        renderer.fixedWidth = 3;
        renderer.roundedBackground = false;
        renderer.render("hello");
        // At one pixel a character, "hello world" (11) is too wide for 8 or for 10 and becomes
        // "hello...". "hello" (5) fits in 8 and is drawn whole. With a width of 3, an empty string
        // is drawn.
        assertEquals(List.of("hello...", "hello", "hello...", ""), drawn);
    }

    @Test
    public void withNoHeightTheTextIsLaidOutOnAsManyLinesAsItHolds() {
        TextRenderer renderer = new TextRenderer();
        renderer.setAutoWidth(true);
        int oneLine = renderer.render("one").getHeight();
        drawn.clear();
        Bitmap bitmap = renderer.render("one\ntwo");
        assertEquals(List.of("one", "two"), drawn);
        // Two lines are exactly twice the height of one, so no extra spacing is added between
        // lines here.
        assertEquals(2 * oneLine, bitmap.getHeight());
        assertEquals(renderer.actualHeight, bitmap.getHeight());
    }
}
