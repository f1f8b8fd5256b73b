/*
 * Keeps the settings of a particle emitter: three tracks, for position, scale and alpha, whose
 * start, speed and relative flag the setters write, plus texture ids, a particle cap and the image
 * names. The Range setters write all three values of one track in one call, while the others
 * change a single value. Defaults are a texture id array of {-1} and a cap of 3000.
 */
package com.cmcm.gl.engine.c3dengine.particles;

import java.util.ArrayList;

public class ParticleEmitter extends ParticleSystem {
    protected ArrayList<Particle> particles;
    protected int maxParticles;
    protected final RenderNode.Track positionTrack;
    protected final RenderNode.Track scaleTrack;
    protected final RenderNode.Track alphaTrack;
    protected int[] textureIds;
    /** The images of the particles, by file name inside the emitter file's folder. */
    public final ArrayList<String> imageNames = new ArrayList<>();

    public ParticleEmitter(int size, boolean dynamic) {
        super(size, dynamic);
        this.positionTrack = new RenderNode.Track();
        this.scaleTrack = new RenderNode.Track();
        this.alphaTrack = new RenderNode.Track();
        this.textureIds = new int[]{-1};
        this.maxParticles = 3000;
        this.particles = new ArrayList<>();
        useVBO(false);
    }

    public void setAlphaSpeed(float speed) {
        this.alphaTrack.setSpeed(speed);
    }

    public void setAlphaStart(float alpha) {
        this.alphaTrack.setStart(alpha);
    }

    /**
     * Sets start, speed and the relative flag of the alpha track together, the same as calling the
     * three single setters.
     */
    public void setAlphaRange(float alpha, float speed, boolean relative) {
        this.alphaTrack.setStart(alpha);
        this.alphaTrack.setSpeed(speed);
        this.alphaTrack.setRelative(relative);
    }

    public void setAlphaRelative(boolean relative) {
        this.alphaTrack.setRelative(relative);
    }

    public void setScaleSpeed(float speed) {
        this.scaleTrack.setSpeed(speed);
    }

    public void setPositionStart(float position) {
        this.positionTrack.setStart(position);
    }

    public void setPositionRange(float position, float speed, boolean relative) {
        this.positionTrack.setStart(position);
        this.positionTrack.setSpeed(speed);
        this.positionTrack.setRelative(relative);
    }

    public void setPositionRelative(boolean relative) {
        this.positionTrack.setRelative(relative);
    }

    public void setTextureIds(int[] textureIds) {
        // Keeps the caller's array itself, so later changes to it show through.
        this.textureIds = textureIds;
    }

    public void setPositionSpeed(float value) {
        this.positionTrack.setSpeed(value);
    }

    public void setMaxParticles(int maxParticles) {
        // Zero or negative requests are ignored, so a request of 0 leaves the cap at its previous
        // value, 3000 by default.
        if (maxParticles > 0) {
            this.maxParticles = maxParticles;
        }
    }

    public void setScaleStart(float start) {
        this.scaleTrack.setStart(start);
    }

    public void setScaleRange(float start, float speed, boolean relative) {
        this.scaleTrack.setStart(start);
        this.scaleTrack.setSpeed(speed);
        this.scaleTrack.setRelative(relative);
    }

    public void setScaleRelative(boolean relative) {
        this.scaleTrack.setRelative(relative);
    }
}
