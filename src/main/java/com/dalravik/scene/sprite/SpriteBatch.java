/*
 * begin and end must be paired on the GL thread; end restores the OpenGL default of 4.
 */
package com.dalravik.scene.sprite;

import android.opengl.GLES20;

/**
 * Brackets the pass that prepares the scene's sprites: textures of any row width upload there, so
 * unpacking is byte-aligned until end.
 */
public class SpriteBatch {

    public static void begin() {
        // Alignment 1 lets rows of odd byte length, such as 3-byte pixels at an odd width, upload
        // without padding.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
    }

    public static void end() {
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
    }
}
