package com.cmcm.gl.engine.c3dengine.text;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextRendererTest {

    @Test
    public void bitmapHasTheMeasuredSizePlusPadding() {
        TextRenderer renderer = new TextRenderer();
        renderer.setTextSize(20);
        renderer.paddingX = 4;
        renderer.paddingY = 2;
        Bitmap bitmap = renderer.render("hello");
        assertEquals(renderer.actualWidth + 4, bitmap.getWidth());
        assertEquals(renderer.height + 2, bitmap.getHeight());
    }

    @Test
    public void autoWidthTakesTheMaximumWidth() {
        TextRenderer renderer = new TextRenderer();
        renderer.setAutoWidth(true);
        renderer.setMaxWidth(300);
        Bitmap bitmap = renderer.render("hi");
        assertEquals(300, bitmap.getWidth());
        assertEquals(renderer.height, bitmap.getHeight());
    }
}
