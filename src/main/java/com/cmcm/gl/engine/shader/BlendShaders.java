/*
 * Defines a two-texture program that mixes its textures and reuses CoreShaders.VERTEX; crossFade
 * is its single shared instance.
 */
package com.cmcm.gl.engine.shader;

import android.opengl.GLES20;

import com.cmcm.gl.engine.shader.program.ShaderProgram;

/**
 * Programs that mix two textures.
 */
public class BlendShaders {

    /** Mixes uTexture (unit 0) into uTexture2 (unit 1) by a blend factor, times a colour. */
    public static class CrossFade extends ShaderProgram {
        /**
         * Stays -1 until the program links; onShaderCreated fills it.
         */
        private int blendHandle = -1;

        CrossFade() {
            super(CoreShaders.VERTEX,
                    "precision mediump float;\n"
                    + "uniform sampler2D uTexture;\n"
                    + "uniform sampler2D uTexture2;\n"
                    + "uniform float uBlend;\n"
                    + "uniform vec4 uColor;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = mix(texture2D(uTexture, vTexCoord), texture2D(uTexture2, vTexCoord), uBlend) * uColor;\n"
                    + "}\n");
        }

        @Override
        public void onShaderCreated() {
            // Looked up once here because ShaderProgram calls this hook right after linking.
            blendHandle = getUniformLocation("uBlend");
        }

        /** Binds unit 1 to the second texture and sets the factor: 0 shows the first, 1 the second. */
        public void setBlendFactor(float factor) {
            // glUniform sets the program in use, so call this after bind; the caller binds the
            // second texture on unit 1. Example: factor 0.25 gives 75% of the first texture and
            // 25% of the second.
            GLES20.glUniform1i(getUniformLocation("uTexture2"), 1);
            GLES20.glUniform1f(blendHandle, factor);
        }
    }

    /**
     * Built at class load without any GL call; it is compiled at its first bind on the GL thread.
     */
    public static final CrossFade crossFade = new CrossFade();
}
