/*
 * Pairs each face drawing mode with the GLES20 primitive constant that draw calls pass as glMode.
 */
package com.cmcm.gl.engine.types;

import android.opengl.GLES20;

/**
 * How an object's faces are drawn, with the GL primitive mode for each.
 */
public enum RenderType {
    POINTS(GLES20.GL_POINTS),
    TRIANGLES(GLES20.GL_TRIANGLES);

    public final int glMode;

    RenderType(int glMode) {
        this.glMode = glMode;
    }
}
