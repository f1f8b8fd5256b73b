/*
 * Holds a mesh that subclasses use once setMesh has supplied it.
 */
package com.cmcm.gl.engine.c3dengine.mesh.model;

public class MeshOwner {
    protected Mesh mesh;

    public void setMesh(Mesh mesh) {
        this.mesh = mesh;
    }
}
