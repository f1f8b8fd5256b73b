/*
 * Emits particles through transforms borrowed from its ParticleLayer and keeps the live ones in a
 * list. Call emit only after setLayer. update advances each particle and returns the transform of
 * every particle whose update reports false.
 */
package com.cmcm.gl.engine.c3dengine.particles;

import java.util.ArrayList;

/**
 * A particle source inside a ParticleLayer: it emits particles at its position through
 * transforms taken from the layer's pool, moves them each frame in update() and hands the
 * transforms of dead ones back.
 */
public class Sprite extends RenderNode {
    public boolean additiveBlend;
    protected ParticleLayer layer;
    protected float x;
    protected float y;
    /**
     * Particles emitted since the last setLayer; each holds one transform borrowed from the
     * current layer.
     */
    private final ArrayList<Particle> live = new ArrayList<>();

    public Sprite(int size, boolean dynamic) {
        super(size, dynamic);
    }

    /** Joins a layer, or leaves it with null; the particles of the old layer are dropped. */
    public void setLayer(ParticleLayer layer) {
        this.layer = layer;
        live.clear();
    }

    /** Moves the source to (x, y), or by (x, y) when relative. */
    public void setPosition(float x, float y, boolean relative) {
        // With relative set, a source at (5, 5) moved by (2, -1) ends at (7, 4).
        this.x = relative ? this.x + x : x;
        this.y = relative ? this.y + y : y;
    }

    /**
     * Starts a particle at the source position from a pooled transform of the given size; null
     * when the sprite is in no layer or the pool is empty.
     */
    public Particle emit(float size, float velocityX, float velocityY, int lifetime) {
        SpriteTransform transform = layer == null ? null : layer.acquireMatrix();
        if (transform == null) {
            return null;
        }
        // One size serves both sides, so emitted quads are square.
        transform.setWidth(size);
        transform.setHeight(size);
        Particle particle = new Particle(transform, x, y, velocityX, velocityY, lifetime);
        live.add(particle);
        return particle;
    }

    /** Moves every live particle one frame; the transforms of dead ones go back to the layer. */
    public void update() {
        // Walks backwards so that remove(i) doesn't shift a particle not yet visited.
        for (int i = live.size() - 1; i >= 0; i--) {
            Particle particle = live.get(i);
            if (!particle.update()) {
                live.remove(i);
                layer.releaseMatrix(particle.transform);
            }
        }
    }
}
