/*
 * Pools frame-animation particles. obtain() reuses the most recently recycled instance, or makes a
 * new one, and stamps its start time, which ParticleAnimator reads to pick frames. recycle() drops
 * the target and returns the particle to the one static pool.
 */
package com.cmcm.gl.engine.c3dengine.animation.particle;

import android.os.SystemClock;

import java.util.ArrayList;

/**
 * One running frame animation of a target; pooled (obtain, recycle).
 */
public class Particle {
    private static final ArrayList<Particle> pool = new ArrayList<Particle>();
    private Object target;
    long startTime;

    public static Particle obtain() {
        Particle particle;
        synchronized (pool) {
            particle = pool.isEmpty() ? new Particle() : pool.remove(pool.size() - 1);
        }
        particle.startTime = SystemClock.uptimeMillis();
        return particle;
    }

    public void recycle() {
        // Cleared so a pooled particle keeps no reference to its last target.
        target = null;
        synchronized (pool) {
            pool.add(this);
        }
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public Object getTarget() {
        return target;
    }
}
