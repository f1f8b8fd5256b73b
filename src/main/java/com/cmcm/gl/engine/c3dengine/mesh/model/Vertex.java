/*
 * Ties a vertex to one index of a shared point buffer. Coordinate getters and setters read and
 * write that buffer directly, while the x, y and z fields keep a cached copy taken at init or
 * setPosition, which resetToOrigin writes back. init must run before any coordinate accessor,
 * because those use the buffer and index it stores.
 */
package com.cmcm.gl.engine.c3dengine.mesh.model;

import com.cmcm.gl.engine.c3dengine.mesh.softbody.particle.Particle;
import com.cmcm.gl.engine.math.Vector3;
import com.cmcm.gl.engine.data.buffer.PointBuffer;

public class Vertex {
    protected float x;
    protected float y;
    protected float z;
    private float originX;
    private float originY;
    private float originZ;
    private int index;
    private Particle particle;
    private PointBuffer points;

    public void setParticle(Particle particle) {
        this.particle = particle;
    }

    public Particle getParticle() {
        return particle;
    }

    public void setOrigin(float x, float y, float z) {
        this.originX = x;
        this.originY = y;
        this.originZ = z;
    }

    public void setPosition(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Writes the cached x, y and z fields back into the buffer, not the origin fields set by
     * setOrigin.
     */
    public void resetToOrigin() {
        setX(x);
        setY(y);
        setZ(z);
    }

    public void init(int index, PointBuffer p) {
        this.index = index;
        points = p;
        Vector3 point = points.getPoint(index);
        this.x = point.x;
        this.y = point.y;
        this.z = point.z;
    }

    public void setX(float x) {
        points.setX(index, x);
    }

    public float getX() {
        return points.getX(index);
    }

    public void setY(float y) {
        points.setY(index, y);
    }

    public float getY() {
        return points.getY(index);
    }

    public void setZ(float z) {
        points.setZ(index, z);
    }

    public float getZ() {
        return points.getZ(index);
    }
}
