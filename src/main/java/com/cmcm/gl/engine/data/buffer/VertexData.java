/*
 * Keeps parallel attribute buffers indexed by vertex: add writes one vertex into each enabled
 * buffer at the index points.size() gives, so the enabled buffers stay aligned with the points.
 * Disabled attributes have no buffer at all, and their getters return null.
 */
package com.cmcm.gl.engine.data.buffer;

/**
 * The vertex attributes of a mesh: points always, uvs, normals and colours when enabled.
 */
public class VertexData {
    private final PointBuffer points;
    private final UvBuffer uvs;
    private final PointBuffer normals;
    private final ColorBuffer colors;

    public VertexData(int capacity, boolean useUvs, boolean useNormals, boolean useColors) {
        points = new PointBuffer(capacity);
        uvs = useUvs ? new UvBuffer(capacity) : null;
        normals = useNormals ? new PointBuffer(capacity) : null;
        colors = useColors ? new ColorBuffer(capacity) : null;
    }

    /**
     * Appends one vertex; the attributes that are disabled are dropped. Returns its index.
     */
    public int add(float x, float y, float z, float u, float v, float nx, float ny, float nz,
                   float r, float g, float b, float a) {
        // The index comes from the points alone; a point written directly at a higher index moves
        // the next add past it.
        int index = points.size();
        points.set(index, x, y, z);
        if (uvs != null) {
            uvs.set(index, u, v);
        }
        if (normals != null) {
            normals.set(index, nx, ny, nz);
        }
        if (colors != null) {
            colors.set(index, r, g, b, a);
        }
        return index;
    }

    public PointBuffer points() {
        return points;
    }

    public UvBuffer uvs() {
        return uvs;
    }

    public ColorBuffer colors() {
        return colors;
    }
}
