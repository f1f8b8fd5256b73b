/*
 * Compiles a vertex and a fragment source into a GL program at the first bind, caches the handles
 * of the standard uniforms and attributes, and feeds vertex arrays and the colour through them. A
 * caller sets both sources, binds, sets pointers and uniforms, draws, then disables the pointers.
 * Subclasses hook in through onShaderCreated to fetch extra locations and through onShaderBind for
 * per-object uniforms. No GL call happens before bind, so construction can run anywhere, but bind
 * and everything after it need the thread whose GL context is current.
 */
package com.cmcm.gl.engine.shader.program;

import android.opengl.GLES20;

import com.cmcm.gl.engine.c3dengine.objects.HitTarget;
import com.cmcm.gl.log.Logger;

import java.nio.FloatBuffer;

/**
 * A GLSL program, compiled and linked through GLES20 the first time it is bound. Its sources name
 * the matrix uMVPMatrix, the vertex attributes aPosition, aTexCoord and optionally aColor, the
 * colour uColor and the texture uTexture (unit 0).
 */
public class ShaderProgram {
    private static final String TAG = "ShaderProgram";
    /**
     * Public so callers load the matrix themselves; -1 until the first bind.
     */
    public int muMVPMatrixHandle = -1;
    private String vertexShader;
    private String fragmentShader;
    /**
     * 0 means not yet created; bind checks it so that creation happens once.
     */
    private int program;
    /**
     * These handles stay -1 until create runs; GL also returns -1 for a name the linked program
     * lacks.
     */
    private int positionHandle = -1;
    private int texCoordHandle = -1;
    private int colorHandle = -1;
    private int vertexColorHandle = -1;

    public ShaderProgram() {
    }

    public ShaderProgram(String vertexShader, String fragmentShader) {
        setVertexShader(vertexShader);
        setFragmentShader(fragmentShader);
    }

    public void setVertexShader(String source) {
        vertexShader = source;
    }

    public void setFragmentShader(String source) {
        fragmentShader = source;
    }

    public void bind() {
        // Lazy creation keeps constructors free of GL calls, so static instances can be built off
        // the GL thread.
        if (program == 0) {
            create();
        }
        GLES20.glUseProgram(program);
    }

    private void create() {
        program = GLES20.glCreateProgram();
        // Both sources must be set before the first bind; they are read only here.
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexShader));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link is only logged; bind still makes the program current.
        if (status[0] == 0) {
            Logger.d(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        // Looked up after linking, since locations exist only in a linked program.
        muMVPMatrixHandle = getUniformLocation("uMVPMatrix");
        colorHandle = getUniformLocation("uColor");
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
        vertexColorHandle = GLES20.glGetAttribLocation(program, "aColor");
        // The hook runs before this program is made current, so any glUniform call inside it would
        // set whichever program is current; looking up locations is what it is for.
        onShaderCreated();
        // glUniform sets the current program, so the program is made current before uTexture is
        // pointed at unit 0.
        GLES20.glUseProgram(program);
        GLES20.glUniform1i(getUniformLocation("uTexture"), 0);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A compile failure is logged, not thrown; the shader name is returned either way and the
        // link reports the rest.
        if (status[0] == 0) {
            Logger.d(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /** Called when an object has bound this program for its draw, to set that object's uniforms. */
    public void onShaderBind(HitTarget target) {
    }

    /** Called once the program is linked, to look up further uniforms. */
    public void onShaderCreated() {
    }

    public int getUniformLocation(String name) {
        // Queries GL on every call rather than caching; a missing name gives -1, which glUniform
        // calls silently ignore.
        return GLES20.glGetUniformLocation(program, name);
    }

    public void glVertexPointer(int size, int type, boolean normalized, int stride, FloatBuffer buffer) {
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, size, type, normalized, stride, buffer);
    }

    public void glTexCoordPointer(int size, int type, boolean normalized, int stride, FloatBuffer buffer) {
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, size, type, normalized, stride, buffer);
    }

    /** Per-vertex colours, for a program that has the attribute aColor. */
    public void glColorPointer(int size, int type, boolean normalized, int stride, FloatBuffer buffer) {
        // Guarded because aColor is optional; the position and texture pointers have no such
        // guard.
        if (vertexColorHandle != -1) {
            GLES20.glEnableVertexAttribArray(vertexColorHandle);
            GLES20.glVertexAttribPointer(vertexColorHandle, size, type, normalized, stride, buffer);
        }
    }

    public void glDisableColorPointer() {
        if (vertexColorHandle != -1) {
            GLES20.glDisableVertexAttribArray(vertexColorHandle);
        }
    }

    /** Channels are 0..255. */
    public void uniformColor(int a, int r, int g, int b) {
        // Arguments come alpha first, but the vec4 is r, g, b, a. Example: (255, 128, 0, 64) gives
        // (0.502, 0, 0.251, 1.0).
        GLES20.glUniform4f(colorHandle, r / 255f, g / 255f, b / 255f, a / 255f);
    }

    /**
     * Enabled attribute arrays are context state, not program state, so they stay enabled for
     * later draws until disabled here.
     */
    public void glDisableVertexPointer() {
        GLES20.glDisableVertexAttribArray(positionHandle);
    }

    public void glDisableCoordPointer() {
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }
}
