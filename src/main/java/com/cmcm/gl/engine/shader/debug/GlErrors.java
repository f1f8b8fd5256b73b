/*
 * Drains and logs every pending GL error, tagged with the caller's label.
 */
package com.cmcm.gl.engine.shader.debug;

import android.opengl.GLES20;

import com.cmcm.gl.log.Logger;

/**
 * Logs the GL errors raised since the last check.
 */
public class GlErrors {

    /** Returns the last error code, 0 for none. */
    public static int check(String where) {
        int last = 0;
        // glGetError reports one recorded error per call, so the loop reads until none is left;
        // with two queued, both are logged and the second is returned.
        for (int error = GLES20.glGetError(); error != GLES20.GL_NO_ERROR; error = GLES20.glGetError()) {
            Logger.d("GlErrors", where + ": GL error " + error);
            last = error;
        }
        return last;
    }
}
