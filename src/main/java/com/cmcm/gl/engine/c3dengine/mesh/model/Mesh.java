package com.cmcm.gl.engine.c3dengine.mesh.model;

import com.cmcm.gl.engine.c3dengine.objects.HitTarget;
import com.cmcm.gl.engine.data.buffer.FaceBuffer;
import com.cmcm.gl.engine.data.buffer.PointBuffer;

import java.util.ArrayList;

public class Mesh {
    protected float maxX;
    protected float minX;
    protected float maxY;
    protected float minY;
    protected float maxZ;
    protected float minZ;
    protected float rangeX;
    protected float rangeY;
    protected float rangeZ;
    protected int longestAxis;
    protected int middleAxis;
    protected int shortestAxis;
    protected ArrayList<Vertex> vertices;
    protected ArrayList<VertexList> faces;

    public Mesh() {
        this.vertices = new ArrayList<>();
        this.faces = new ArrayList<>();
    }

    /**
     * Computes the bounding box, records the longest, middle and shortest axes as codes 1 (x),
     * 2 (y) and 4 (z), and stores each vertex scaled into the box as its origin.
     */
    public void normalize() {
        float v1 = 0;
        float v2 = 0;
        float v3 = 0;

        float temp;
        float l;

        int size = getVertices().size();
        for (int i = 0; i < size; i++) {
            Vertex vertex = getVertices().get(i);
            if (i == 0) {
                this.minX = this.maxX = vertex.getX();
                this.minY = this.maxY = vertex.getY();
                this.minZ = this.maxZ = vertex.getZ();
            } else {
                this.minX = Math.min(this.minX, vertex.getX());
                this.minY = Math.min(this.minY, vertex.getY());
                this.minZ = Math.min(this.minZ, vertex.getZ());
                this.maxX = Math.max(this.maxX, vertex.getX());
                this.maxY = Math.max(this.maxY, vertex.getY());
                this.maxZ = Math.max(this.maxZ, vertex.getZ());
            }
            // Snapshots the current buffer position into the vertex so updateVertices can later
            // restore it.
            vertex.setPosition(vertex.getX(), vertex.getY(), vertex.getZ());
        }

        this.rangeX = this.maxX - this.minX;
        this.rangeY = this.maxY - this.minY;
        this.rangeZ = this.maxZ - this.minZ;

        temp = Math.max(this.rangeX, Math.max(this.rangeY, this.rangeZ));
        l = Math.min(this.rangeX, Math.min(this.rangeY, this.rangeZ));

        // Some branch always matches. Max and min each equal one of the ranges, and when they
        // share an axis all three are equal, which the first branch takes. Example: ranges 3, 1, 2
        // give longest 1, middle 4, shortest 2.
        if (temp == this.rangeX && l == this.rangeY) {
            longestAxis = 1;
            middleAxis = 4;
            shortestAxis = 2;
        } else if (temp == this.rangeX && l == this.rangeZ) {
            longestAxis = 1;
            middleAxis = 2;
            shortestAxis = 4;
        } else if (temp == this.rangeY && l == this.rangeX) {
            longestAxis = 2;
            middleAxis = 4;
            shortestAxis = 1;
        } else if (temp == this.rangeY && l == this.rangeZ) {
            longestAxis = 2;
            middleAxis = 1;
            shortestAxis = 4;
        } else if (temp == this.rangeZ && l == this.rangeX) {
            longestAxis = 4;
            middleAxis = 2;
            shortestAxis = 1;
        } else if (temp == this.rangeZ && l == this.rangeY) {
            longestAxis = 4;
            middleAxis = 1;
            shortestAxis = 2;
        }

        // Store each vertex's position scaled into the bounding box (0..1 per axis)
        for (int i = 0; i < size; i++) {
            Vertex vertex = getVertices().get(i);
            // Example: minX -2, rangeX 4, x 1 gives 0.75.
            v1 = (vertex.getX() - this.minX) / this.rangeX;
            v2 = (vertex.getY() - this.minY) / this.rangeY;
            v3 = (vertex.getZ() - this.minZ) / this.rangeZ;
            vertex.setOrigin(v1, v2, v3);
        }
    }

    public void onReset() {
        //doing nothing in base class
    }

    public ArrayList<Vertex> getVertices() {
        return vertices;
    }

    /**
     * Vertex i wraps buffer index i. Each face becomes three shared Vertex objects, so face
     * indices must lie in 0..vcount-1.
     */
    public void loadFrom(HitTarget ef) {
        PointBuffer p = ef.points();
        FaceBuffer s = ef.faces();
        int vcount = p.size();
        int scount = s.size();
        for (int i = 0; i < vcount; i++) {
            Vertex v = new Vertex();
            v.init(i, p);
            vertices.add(v);
        }

        for (int i = 0; i < scount; i++) {
            VertexList list = new VertexList();
            short x = s.getA(i);
            short y = s.getB(i);
            short z = s.getC(i);
            list.addVertex(vertices.get(x));
            list.addVertex(vertices.get(y));
            list.addVertex(vertices.get(z));
            faces.add(list);
        }
    }

    /**
     * Undoes buffer changes by writing back each vertex's snapshot from normalize or init.
     */
    public void updateVertices() {
        int len = getVertices().size();
        for (int i = 0; i < len; i++) {
            Vertex vertex = getVertices().get(i);
            vertex.resetToOrigin();
        }
    }

    public ArrayList<VertexList> getFaces() {
        return faces;
    }
}
