package com.engine.sprite;

import android.opengl.GLES20;

import com.dalravik.scene.ThemeScene;

/** A GL program built from a theme's vertex and fragment shader files. */
public class ShaderFactory {
    private final int program;

    private ShaderFactory(int program) {
        this.program = program;
    }

    public static ShaderFactory create(ThemeScene host, String vertex, String fragment) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, host.getResourceLoader().readText(vertex)));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, host.getResourceLoader().readText(fragment)));
        GLES20.glLinkProgram(program);
        return new ShaderFactory(program);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source != null ? source : "");
        GLES20.glCompileShader(shader);
        return shader;
    }

    public int getProgram() {
        return program;
    }
}
