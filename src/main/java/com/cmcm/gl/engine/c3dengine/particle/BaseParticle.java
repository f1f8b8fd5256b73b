/*
 * Ties a particle to one emitter slot: it takes that slot's SpriteTransform, sizes it and picks a
 * random lifetime. setPosition mirrors x and y into the public fields and pushes the position to
 * the transform.
 */
package com.cmcm.gl.engine.c3dengine.particle;

import com.cmcm.gl.engine.c3dengine.particles.ParticleEmitter;
import com.cmcm.gl.engine.c3dengine.particles.SpriteTransform;

/**
 * One particle of an AreaParticleEmitter, drawn through the emitter's quad at its grid index.
 * Age and lifetime count updates; once the particle is no longer alive, the emitter resets it.
 */
public class BaseParticle {
    public final SpriteTransform element;
    public float x, y;
    public float age;
    public float lifetime;
    private boolean alive = true;

    public BaseParticle(ParticleEmitter emitter, int gridIndex, float size) {
        element = emitter.getState(gridIndex);
        element.setWidth(size);
        element.setHeight(size);
        // Between 120 and just under 300 updates.
        lifetime = 120 + (float) Math.random() * 180;
    }

    public void setPosition(float x, float y, float z) {
        this.x = x;
        this.y = y;
        element.setX(x);
        element.setY(y);
        element.setZ(z);
        element.update();
    }

    public boolean isAlive() {
        return alive;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    /** Puts the particle back at its start; the emitter calls it before each life. */
    public void reset() {
        setPosition(0, 0, 0);
    }

    /** One update; false once the particle has lived its lifetime. */
    public boolean update(long elapsedMillis) {
        // Age grows by one per call, whatever elapsedMillis is. Example: a lifetime of 150.5 is
        // exceeded on call 151.
        age += 1;
        return age <= lifetime;
    }
}
