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
        float normalizedX = 0;
        float normalizedY = 0;
        float normalizedZ = 0;

        float longest;
        float shortest;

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

        longest = Math.max(this.rangeX, Math.max(this.rangeY, this.rangeZ));
        shortest = Math.min(this.rangeX, Math.min(this.rangeY, this.rangeZ));

        // Some branch always matches. Max and min each equal one of the ranges, and when they
        // share an axis all three are equal, which the first branch takes. Example: ranges 3, 1, 2
        // give longest 1, middle 4, shortest 2.
        if (longest == this.rangeX && shortest == this.rangeY) {
            longestAxis = 1;
            middleAxis = 4;
            shortestAxis = 2;
        } else if (longest == this.rangeX && shortest == this.rangeZ) {
            longestAxis = 1;
            middleAxis = 2;
            shortestAxis = 4;
        } else if (longest == this.rangeY && shortest == this.rangeX) {
            longestAxis = 2;
            middleAxis = 4;
            shortestAxis = 1;
        } else if (longest == this.rangeY && shortest == this.rangeZ) {
            longestAxis = 2;
            middleAxis = 1;
            shortestAxis = 4;
        } else if (longest == this.rangeZ && shortest == this.rangeX) {
            longestAxis = 4;
            middleAxis = 2;
            shortestAxis = 1;
        } else if (longest == this.rangeZ && shortest == this.rangeY) {
            longestAxis = 4;
            middleAxis = 1;
            shortestAxis = 2;
        }

        // Store each vertex's position scaled into the bounding box (0..1 per axis)
        for (int i = 0; i < size; i++) {
            Vertex vertex = getVertices().get(i);
            // Example: minX -2, rangeX 4, x 1 gives 0.75.
            normalizedX = (vertex.getX() - this.minX) / this.rangeX;
            normalizedY = (vertex.getY() - this.minY) / this.rangeY;
            normalizedZ = (vertex.getZ() - this.minZ) / this.rangeZ;
            vertex.setOrigin(normalizedX, normalizedY, normalizedZ);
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
     * indices must lie in 0..vertexCount-1.
     */
    public void loadFrom(HitTarget source) {
        PointBuffer pointBuffer = source.points();
        FaceBuffer faceBuffer = source.faces();
        int vertexCount = pointBuffer.size();
        int faceCount = faceBuffer.size();
        for (int i = 0; i < vertexCount; i++) {
            Vertex v = new Vertex();
            v.init(i, pointBuffer);
            vertices.add(v);
        }

        for (int i = 0; i < faceCount; i++) {
            VertexList list = new VertexList();
            short a = faceBuffer.getA(i);
            short b = faceBuffer.getB(i);
            short c = faceBuffer.getC(i);
            list.addVertex(vertices.get(a));
            list.addVertex(vertices.get(b));
            list.addVertex(vertices.get(c));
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
