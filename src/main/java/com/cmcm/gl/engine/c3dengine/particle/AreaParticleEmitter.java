/*
 * Runs a fixed set of particles over an area. Each draw first updates them all, creating any empty
 * slot on first use. It restarts a particle that is dead or whose update reports its life is over,
 * then lets the base emitter draw. The area size and angle offset are only stored here.
 */
package com.cmcm.gl.engine.c3dengine.particle;

import com.cmcm.gl.engine.c3dengine.particles.ParticleEmitter;

/**
 * Keeps count particles alive over an area of width x height: each frame every particle updates,
 * and one that has died starts a new life at its reset place, shifted by the emit offset.
 */
public abstract class AreaParticleEmitter extends ParticleEmitter {
    protected final int areaWidth;
    protected final int areaHeight;
    protected final float angleOffset;
    private final BaseParticle[] particles;
    private int emitOffset;
    private long lastFrame;

    public AreaParticleEmitter(int count, float angleOffset, int width, int height) {
        super(count, true);
        this.angleOffset = angleOffset;
        this.areaWidth = width;
        this.areaHeight = height;
        particles = new BaseParticle[count];
    }

    public abstract BaseParticle createParticle(int index);

    public void setEmitOffset(int emitOffset) {
        this.emitOffset = emitOffset;
    }

    /** Advances every particle by one update; dead ones start again. */
    public void updateParticles() {
        long now = System.currentTimeMillis();
        // 0 on the first call, so the first update sees no elapsed time.
        long elapsed = lastFrame == 0 ? 0 : now - lastFrame;
        lastFrame = now;
        for (int i = 0; i < particles.length; i++) {
            BaseParticle particle = particles[i];
            if (particle == null) {
                particle = particles[i] = createParticle(i);
                // A new particle is marked dead so it starts its first life through the same reset
                // path below.
                particle.setAlive(false);
            }
            if (!particle.isAlive() || !particle.update(elapsed)) {
                particle.age = 0;
                particle.reset();
                // Applied after reset(), so the base reset's x of 0 becomes emitOffset.
                particle.setPosition(particle.x + emitOffset, particle.y, 0);
                particle.setAlive(true);
            }
        }
    }

    @Override
    public void draw() {
        updateParticles();
        super.draw();
    }
}
