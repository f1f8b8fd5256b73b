/*
 * Moves one SpriteTransform in a straight line. The constructor places and shows it. Each update()
 * adds the velocity to the transform's position until the frame count passes the lifetime.
 */
package com.cmcm.gl.engine.c3dengine.particles;

/**
 * A particle drawn through one SpriteTransform: it moves by its velocity each frame and dies
 * after its lifetime in frames.
 */
public class Particle {
    public final SpriteTransform transform;
    private final float velocityX;
    private final float velocityY;
    private final int lifetime;
    private int age;

    public Particle(SpriteTransform transform, float x, float y, float velocityX, float velocityY, int lifetime) {
        this.transform = transform;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.lifetime = lifetime;
        transform.setX(x);
        transform.setY(y);
        transform.setVisible(true);
        transform.update();
    }

    /** One frame; false, with the transform hidden, once the particle has lived its lifetime. */
    public boolean update() {
        // Pre-increment: with lifetime 3, the particle moves on calls 1 to 3 and hides on call 4.
        if (++age > lifetime) {
            transform.setVisible(false);
            return false;
        }
        transform.setX(transform.position.x + velocityX);
        transform.setY(transform.position.y + velocityY);
        transform.update();
        return true;
    }
}
