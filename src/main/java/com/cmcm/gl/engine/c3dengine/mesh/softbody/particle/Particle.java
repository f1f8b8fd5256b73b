/*
 * Wraps one mesh vertex as a Verlet point. The position is read and written through the vertex,
 * and the velocity is implied by the stored previous position. So a constraint that moves the
 * vertex also changes the velocity that the next integrate() carries forward.
 */
package com.cmcm.gl.engine.c3dengine.mesh.softbody.particle;

import com.cmcm.gl.engine.c3dengine.mesh.model.Vertex;

/**
 * A Verlet point on one mesh vertex: its position is the vertex's, read and written through to
 * the shared point buffer, and its velocity is the distance moved since the last step.
 */
public class Particle {
    public boolean applyGravityX = true;
    public boolean applyGravityY = true;
    public boolean applyGravityZ = true;
    private final Vertex vertex;
    private float oldX;
    private float oldY;
    private float oldZ;

    public Particle(Vertex vertex) {
        this.vertex = vertex;
        // Starting the old position at the current one gives zero initial velocity.
        oldX = vertex.getX();
        oldY = vertex.getY();
        oldZ = vertex.getZ();
    }

    public float distanceTo(Particle other) {
        float dx = other.getX() - getX();
        float dy = other.getY() - getY();
        float dz = other.getZ() - getZ();
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Moves on by the velocity: the new position is x + (x - old), and x becomes old.
     */
    public void integrate() {
        // The current position is saved first because the setters below overwrite it and it
        // becomes the old position. Example: x 5 with old 4 moves to 6, and old becomes 5.
        float x = getX();
        float y = getY();
        float z = getZ();
        setX(x + x - oldX);
        setY(y + y - oldY);
        setZ(z + z - oldZ);
        oldX = x;
        oldY = y;
        oldZ = z;
    }

    public float getX() {
        return vertex.getX();
    }

    public float getY() {
        return vertex.getY();
    }

    public float getZ() {
        return vertex.getZ();
    }

    public void setX(float x) {
        vertex.setX(x);
    }

    public void setY(float y) {
        vertex.setY(y);
    }

    public void setZ(float z) {
        vertex.setZ(z);
    }

    public float getVelocityX() {
        return getX() - oldX;
    }

    public float getVelocityY() {
        return getY() - oldY;
    }

    public float getVelocityZ() {
        return getZ() - oldZ;
    }

    public void setVelocityX(float velocity) {
        // The velocity is stored by moving the old position, so this must follow any position
        // change meant for the same step. Example: x 3 with velocity 1 gives old 2.
        oldX = getX() - velocity;
    }

    public void setVelocityY(float velocity) {
        oldY = getY() - velocity;
    }

    public void setVelocityZ(float velocity) {
        oldZ = getZ() - velocity;
    }
}
