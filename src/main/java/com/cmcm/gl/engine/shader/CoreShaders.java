/*
 * Holds the shared vertex source and the single-texture program built on it.
 */
package com.cmcm.gl.engine.shader;

import com.cmcm.gl.engine.shader.program.ShaderProgram;

/**
 * The engine's own programs.
 */
public class CoreShaders {
    /**
     * Transforms aPosition by uMVPMatrix and passes aTexCoord through as vTexCoord; BlendShaders
     * reuses it, so renaming these breaks both programs and ShaderProgram's lookups.
     */
    static final String VERTEX = "uniform mat4 uMVPMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";

    /** One texture times a colour. */
    public static final ShaderProgram colorTexture = new ShaderProgram(VERTEX,
            "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform vec4 uColor;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord) * uColor;\n"
            + "}\n");
}
