/*
 * A mutable u, v pair; set writes both at once.
 */
package com.cmcm.gl.engine.texture;

/**
 * A texture coordinate.
 */
public class TexCoord {
    public float u;
    public float v;

    public void set(float u, float v) {
        this.u = u;
        this.v = v;
    }
}
