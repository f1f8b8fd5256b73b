/*
 * Scales the layer's x and y by 1 - amount inside TransformDrawer's centring; instances come from
 * and go back to a static free list.
 */
package com.cmcm.gl.engine.render;

import android.opengl.Matrix;

import java.util.ArrayList;

/**
 * The 2-D effect: the layer shrinks towards its centre, to nothing at amount 1.
 */
public class FlatTransformDrawer extends TransformDrawer {
    private static final ArrayList<FlatTransformDrawer> free = new ArrayList<>();

    public static FlatTransformDrawer obtain() {
        return free.isEmpty() ? new FlatTransformDrawer() : free.remove(free.size() - 1);
    }

    @Override
    protected void applyEffect(float[] m) {
        float scale = 1f - amount;
        // Amount 0.25 gives scale 0.75; z stays 1.
        Matrix.scaleM(m, 0, scale, scale, 1f);
    }

    @Override
    public void release() {
        // Dropping the surface keeps pooled drawers from holding a layer; obtain does not reset
        // amount, so init is needed after it.
        surface = null;
        free.add(this);
    }
}
