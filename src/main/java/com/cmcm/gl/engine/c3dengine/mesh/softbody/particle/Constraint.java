/*
 * Corrects a pair of soft-body particles toward a fixed rest length. It writes straight into their
 * mesh vertices through the particle setters.
 */
package com.cmcm.gl.engine.c3dengine.mesh.softbody.particle;

/**
 * Pulls two particles toward their rest distance. Each end moves by strength times the error, so
 * a strength of 0.5 meets the rest distance in one step.
 */
public class Constraint {
    private final Particle p1;
    private final Particle p2;
    private final float restLength;
    private float strength;

    public Constraint(Particle p1, Particle p2, float restLength, float strength) {
        this.p1 = p1;
        this.p2 = p2;
        this.restLength = restLength;
        this.strength = strength;
    }

    public void simulate() {
        float distance = p1.distanceTo(p2);
        // Coincident particles have no direction to push along, and the division below would be by
        // zero.
        if (distance == 0) {
            return;
        }
        // Example: distance 10, rest length 8 and strength 0.5 give a factor of 0.1. Each end then
        // moves one unit toward the other, leaving them 8 apart. A distance below the rest length
        // gives a negative factor, which pushes the ends apart.
        float factor = (distance - restLength) / distance * strength;
        float dx = (p2.getX() - p1.getX()) * factor;
        float dy = (p2.getY() - p1.getY()) * factor;
        float dz = (p2.getZ() - p1.getZ()) * factor;
        p1.setX(p1.getX() + dx);
        p1.setY(p1.getY() + dy);
        p1.setZ(p1.getZ() + dz);
        p2.setX(p2.getX() - dx);
        p2.setY(p2.getY() - dy);
        p2.setZ(p2.getZ() - dz);
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }
}
