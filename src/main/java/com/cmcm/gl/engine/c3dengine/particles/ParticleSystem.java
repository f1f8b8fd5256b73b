/*
 * Adds nothing to Sprite: the constructor passes the particle capacity and dynamic flag on
 * unchanged.
 */
package com.cmcm.gl.engine.c3dengine.particles;

/**
 * The base of particle emitters: a Sprite that a ParticleLayer can hold, or that draws its own
 * quads when it stands alone.
 */
public class ParticleSystem extends Sprite {

    public ParticleSystem(int size, boolean dynamic) {
        super(size, dynamic);
    }
}
