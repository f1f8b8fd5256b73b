/*
 * Ordered group of vertices forming one face; the getter returns the live list, not a copy.
 */
package com.cmcm.gl.engine.c3dengine.mesh.model;

import java.util.ArrayList;

public class VertexList {
    private ArrayList<Vertex> vertices = new ArrayList<>();

    public ArrayList<Vertex> getVertices() {
        return vertices;
    }

    public void addVertex(Vertex v) {
        vertices.add(v);
    }
}
