/*
 * Rotates the layer about the y axis by amount * 90 degrees inside TransformDrawer's centring, and
 * pools its instances the same way FlatTransformDrawer does.
 */
package com.cmcm.gl.engine.render;

import android.opengl.Matrix;

import java.util.ArrayList;

/**
 * The 3-D effect: the layer turns about its vertical centre line, edge-on at amount 1 (90 degrees).
 */
public class SpatialTransformDrawer extends TransformDrawer {
    private static final ArrayList<SpatialTransformDrawer> free = new ArrayList<>();

    public static SpatialTransformDrawer obtain() {
        return free.isEmpty() ? new SpatialTransformDrawer() : free.remove(free.size() - 1);
    }

    @Override
    protected void applyEffect(float[] m) {
        // Amount 0.5 gives 45 degrees; negative amounts turn the other way.
        Matrix.rotateM(m, 0, amount * 90f, 0f, 1f, 0f);
    }

    @Override
    public void release() {
        surface = null;
        free.add(this);
    }
}
