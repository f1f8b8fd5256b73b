/*
 * Keeps one colour as an ARGB int, as 0..255 channels and as 0..1 floats; setColor writes all
 * three forms at once, and fields set directly are not carried over to the others.
 */
package com.cmcm.gl.engine.math;

import android.graphics.Color;

/**
 * A colour held both as 0..255 channels (alpha, red, green, blue) and as 0..1 floats (r, g, b, a),
 * opaque white until set. relative marks a colour applied on top of another.
 */
public class PaintState {
    public int alpha;
    public int red;
    public int green;
    public int blue;
    public float r;
    public float g;
    public float b;
    public float a;
    public boolean relative;
    /** The colour as one ARGB int. */
    public int color;

    public PaintState() {
        reset();
    }

    public PaintState(int argb) {
        // The int constructor skips reset, so relative keeps its false default there.
        setColor(argb);
    }

    public void setColor(int argb) {
        color = argb;
        alpha = Color.alpha(argb);
        red = Color.red(argb);
        green = Color.green(argb);
        blue = Color.blue(argb);
        // Example: 0x80FF0000 gives alpha 128, red 255, a = 128 / 255 ≈ 0.502 and r = 1.
        a = alpha / 255f;
        r = red / 255f;
        g = green / 255f;
        b = blue / 255f;
    }

    public void reset() {
        setColor(Color.WHITE);
        relative = false;
    }
}
