/*
 * Turns an ARGB int into RenderState's draw colour through one shared PaintState.
 */
package com.cmcm.gl.engine.util;

import com.cmcm.gl.engine.math.PaintState;
import com.cmcm.gl.engine.render.RenderState;

/**
 * Sets the colour that the following draws are tinted with (RenderState's draw colour and alpha).
 */
public class GlStateUtil {
    private static final PaintState color = new PaintState();

    /** An ARGB colour; its alpha becomes the draw alpha. */
    public static void setColor(int argb) {
        // The single static PaintState is overwritten on every call, so calls from different
        // threads must not overlap.
        color.setColor(argb);
        RenderState.setColor(color.alpha, color);
    }

    /** An ARGB colour drawn with the given alpha, 0..255. */
    public static void setColor(int argb, float alpha) {
        color.setColor(argb);
        RenderState.setColor(alpha, color);
    }
}
