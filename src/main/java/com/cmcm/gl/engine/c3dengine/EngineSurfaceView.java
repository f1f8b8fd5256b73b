/*
 * GLSurfaceView subclass that exposes setEGLConfigChooser by channel sizes. GLSurfaceView requires
 * the chooser to be set before setRenderer and throws IllegalStateException otherwise.
 */
package com.cmcm.gl.engine.c3dengine;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The engine's GL surface view: a GLSurfaceView whose EGL config is chosen by its channel sizes.
 */
public class EngineSurfaceView extends GLSurfaceView {

    public EngineSurfaceView(Context context) {
        super(context);
    }

    /** Bits per channel, e.g. 8, 8, 8, 8, 16, 8 for a translucent surface with depth and stencil. */
    public void chooseEglConfig(int red, int green, int blue, int alpha, int depth, int stencil) {
        setEGLConfigChooser(red, green, blue, alpha, depth, stencil);
    }
}
