/*
 * Adds nothing to RenderNode; the constructor hands the quad count and dynamic flag straight to
 * it.
 */
package com.cmcm.gl.engine.c3dengine.particles;

/**
 * The base of self-drawn particle systems: a RenderNode whose quads are its particles.
 */
public class ParticleBase extends RenderNode {

    public ParticleBase(int size, boolean dynamic) {
        super(size, dynamic);
    }
}
