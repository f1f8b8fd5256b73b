/*
 * Holds fountain settings in six tracks and models each particle as a FountainParticle that moves
 * a SpriteTransform frame by frame. Each particle draws its velocities and spins from the outer
 * tracks when built and on reset. Then update, called once per frame, applies damped motion, sets
 * fades and reports whether the particle is still alive. setAlive(true) restarts the age and
 * derives a lifespan from maxParticles, so the cap also sets how long particles live.
 */
package com.cmcm.gl.engine.c3dengine.particles;

import java.util.ArrayList;

public class ParticleFountain extends ParticleBase {
    protected ArrayList<FountainParticle> particles;
    protected int maxParticles;
    protected final RenderNode.Track positionTrack;
    protected final RenderNode.Track scaleTrack;
    protected final RenderNode.Track alphaTrack;
    protected final RenderNode.Track velocityTrack;
    protected final RenderNode.Track gravityTrack;
    protected final RenderNode.Track spinTrack;
    protected int[] textureIds;

    public ParticleFountain(int size, boolean dynamic) {
        super(size, dynamic);
        this.positionTrack = new RenderNode.Track();
        this.scaleTrack = new RenderNode.Track();
        this.alphaTrack = new RenderNode.Track();
        this.velocityTrack = new RenderNode.Track();
        this.gravityTrack = new RenderNode.Track();
        this.spinTrack = new RenderNode.Track();
        this.textureIds = new int[]{-1};
        this.maxParticles = 3000;
        this.particles = new ArrayList<>();
        useVBO(false);
    }

    public void setVelocityStart(float v) {
        this.velocityTrack.setStart(v);
    }

    public void setGravityStart(float gravity) {
        this.gravityTrack.setStart(gravity);
    }

    public void setAlphaSpeed(float speed) {
        this.alphaTrack.setSpeed(speed);
    }

    public void setAlphaStart(float alpha) {
        this.alphaTrack.setStart(alpha);
    }

    public void setAlphaRelative(boolean relative) {
        this.alphaTrack.setRelative(relative);
    }

    public void setScaleSpeed(float value) {
        this.scaleTrack.setSpeed(value);
    }

    public void setPositionStart(float value) {
        this.positionTrack.setStart(value);
    }

    public void setMaxParticles(int maxParticles) {
        if (maxParticles > 0) {
            this.maxParticles = maxParticles;
        }
    }

    public void setPositionRelative(boolean relative) {
        this.positionTrack.setRelative(relative);
    }

    public void setTextureIds(int[] textureIds) {
        this.textureIds = textureIds;
    }

    public void setSpinStart(float start) {
        this.spinTrack.setStart(start);
    }

    public void setPositionSpeed(float value) {
        this.positionTrack.setSpeed(value);
    }

    public void setScaleStart(float start) {
        this.scaleTrack.setStart(start);
    }

    public void setScaleRelative(boolean relative) {
        this.scaleTrack.setRelative(relative);
    }

    /**
     * Inner, not static, class: it reads the outer tracks and maxParticles, so each instance needs
     * its fountain and sees later changes to its settings.
     */
    public class FountainParticle {
        private boolean alive;
        private SpriteTransform sprite;
        private float spinZ;
        private float velocityZ;
        private float fadeInEnd;
        private float fadeOutStart;
        private float spinX;
        private float spinY;
        private float rotationX;
        private float rotationY;
        private float rotationZ;
        private float velocityY;
        private float velocityX;
        private float z;
        private float y;
        private float x;
        private float age;
        private float lifespan;

        /**
         * The sprite stays hidden until the first update and is scaled uniformly by one random
         * value in [0, 1); width and height both take the given size.
         */
        public FountainParticle(SpriteTransform initialSprite, float size) {
            this.alive = true;
            this.age = 0.0f;
            this.lifespan = 0.0f;
            this.x = 0.0f;
            this.y = 0.0f;
            this.z = 0.0f;
            this.velocityX = 0.0f;
            this.velocityY = 0.0f;
            this.velocityZ = 0.0f;
            this.rotationX = 0.0f;
            this.rotationY = 0.0f;
            this.rotationZ = 0.0f;
            this.spinX = 0.0f;
            this.spinY = 0.0f;
            this.spinZ = 0.0f;
            this.fadeInEnd = 0.2f;
            this.fadeOutStart = 0.8f;
            this.sprite = initialSprite;
            this.sprite.setVisible(false);
            float rand = (float) Math.random();
            this.sprite.setScaleX(rand);
            this.sprite.setScaleY(rand);
            this.sprite.setScaleZ(rand);
            this.sprite.setWidth(size);
            this.sprite.setHeight(size);
            loadTracks();
        }

        /**
         * Velocities come from the position, scale and alpha tracks and spins from the velocity,
         * gravity and spin tracks, one nextValue each, in this order.
         */
        private void loadTracks() {
            this.velocityX = positionTrack.nextValue();
            this.velocityY = scaleTrack.nextValue();
            this.velocityZ = alphaTrack.nextValue();
            this.spinX = velocityTrack.nextValue();
            this.spinY = gravityTrack.nextValue();
            this.spinZ = spinTrack.nextValue();
        }

        public boolean update() {
            // Velocities and spins decay slightly every frame
            this.velocityX *= 0.998f;
            // Decay comes before the move, so the first frame already moves by 0.998 of the drawn
            // velocity; after 100 frames about 0.819 of it is left.
            this.x += this.velocityX;
            this.velocityY *= 0.998f;
            this.y += this.velocityY;
            this.velocityZ *= 0.998f;
            this.z += this.velocityZ;
            this.spinX *= 0.998f;
            this.rotationX += this.spinX;
            this.spinY *= 0.998f;
            this.rotationY += this.spinY;
            this.spinZ *= 0.998f;
            this.rotationZ += this.spinZ;
            this.sprite.setVisible(true);
            this.sprite.setX(this.x);
            this.sprite.setY(this.y);
            this.sprite.setZ(this.z);
            this.sprite.setRotationX(this.rotationX);
            this.sprite.setRotationY(this.rotationY);
            this.sprite.setRotationZ(this.rotationZ);
            this.sprite.update();
            // Age counts frames, one per update.
            this.age += 1.0f;
            // pct is the fraction of the lifespan used; with a lifespan of 187.5, age 170 gives
            // about 0.907.
            float pct = this.age / this.lifespan;
            float pos = (pct - this.fadeOutStart) / (1.0f - this.fadeOutStart);
            // Fade-out covers the last 20% of life: pct 0.907 gives pos about 0.533 and alpha
            // about 119 out of 255.
            if (pos > 0.0f) {
                this.sprite.setAlpha((1.0f - pos) * 255.0f);
            }
            // Fade-in covers the first 20%: age 10 of 187.5 gives pos about 0.267 and alpha about
            // 68; it runs second, so it would win if both ranges overlapped.
            pos = pct / this.fadeInEnd;
            if (pos < 1.0f) {
                this.sprite.setAlpha(pos * 255.0f);
            }
            // The sprite is still placed and updated on this frame; only once age passes lifespan
            // is it hidden and false returned.
            if (this.age > this.lifespan) {
                setAlive(false);
                this.sprite.setVisible(false);
                return false;
            }
            return true;
        }

        public void setTexture(int textureId) {
            this.sprite.setTextureId(textureId);
        }

        public void setAlive(boolean alive) {
            // Only a change of state has an effect, so setAlive(true) on a live particle does not
            // restart its age.
            if (alive != this.alive) {
                this.alive = alive;
                if (this.alive) {
                    this.age = 0.0f;
                    // The lifespan is maxParticles / 16 frames, 187.5 for the default cap of 3000.
                    this.lifespan = this.age + maxParticles / 16.0f;
                }
            }
        }

        public boolean isAlive() {
            return this.alive;
        }

        public void reset() {
            // Offsets are track values times 20, drawn before loadTracks, so each reset takes two
            // values from the position, scale and alpha tracks: one for the offset, one for the
            // velocity.
            this.x = positionTrack.nextValue() * 20.0f;
            this.y = scaleTrack.nextValue() * 20.0f;
            this.z = alphaTrack.nextValue() * 20.0f;
            this.rotationX = 0.0f;
            this.rotationY = 0.0f;
            this.rotationZ = 0.0f;
            this.sprite.setRotationX(this.rotationX);
            this.sprite.setRotationY(this.rotationY);
            this.sprite.setRotationZ(this.rotationZ);
            loadTracks();
            this.sprite.setX(this.x);
            this.sprite.setY(this.y);
            this.sprite.setZ(this.z);
            // Alpha goes back to 255, and update is called after all the setters so it sees the
            // new values.
            this.sprite.setAlpha(255.0f);
            this.sprite.update();
        }
    }
}
