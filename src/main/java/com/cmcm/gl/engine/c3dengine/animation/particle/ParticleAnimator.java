/*
 * Drives looping frame animations over a list of pooled particles. Subclasses decide whether a
 * particle is alive and apply each frame. Every draw() either releases a dead particle or works
 * out a live one's frame from the time since obtain() stamped it.
 */
package com.cmcm.gl.engine.c3dengine.animation.particle;

import android.os.SystemClock;

import java.util.ArrayList;

/**
 * Plays frames on particles: each draw() gives every particle its current frame (frames loop
 * every frameCount * interval seconds from when it was added) until it is no longer alive.
 */
public abstract class ParticleAnimator {
    private final ArrayList<Particle> particles = new ArrayList<Particle>();
    private int frameCount;
    private float interval;

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    /** Seconds per frame. */
    public void setInterval(float interval) {
        this.interval = interval;
    }

    public void addParticle(Particle particle) {
        particles.add(particle);
    }

    public abstract void updateParticle(Particle particle, int frame);

    public abstract boolean isAlive(Particle particle);

    public abstract void onRelease(Particle particle);

    public void draw() {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = particles.get(i);
            if (!isAlive(particle)) {
                // Removing at i and stepping i back keeps the next particle from being skipped.
                particles.remove(i--);
                // onRelease runs before recycle, because recycle clears the target the subclass
                // may still read.
                onRelease(particle);
                particle.recycle();
            } else if (frameCount > 0) {
                // Example: with an interval of 0.1 s, 250 ms elapsed gives 2.5, which truncates to
                // frame 2. With frameCount 2, the modulo below turns that into frame 0.
                int frame = (int) ((now - particle.startTime) / 1000f / interval);
                updateParticle(particle, frame % frameCount);
            }
        }
    }
}
