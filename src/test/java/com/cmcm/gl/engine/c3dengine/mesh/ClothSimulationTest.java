/*
 * Loads Shape2 grids into a Mesh and checks two things. First, that ClothSimulation's gravity
 * moves the grid points while the edges between them keep close to their rest length. Second, that
 * normalize ranks the mesh axes by extent and keeps a snapshot that updateVertices writes back
 * over the shape's points.
 */
package com.cmcm.gl.engine.c3dengine.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cmcm.gl.engine.c3dengine.mesh.model.Mesh;
import com.cmcm.gl.engine.c3dengine.mesh.physics.ClothSimulation;
import com.cmcm.gl.engine.c3dengine.objects.Shape2;
import com.cmcm.gl.engine.data.buffer.PointBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClothSimulationTest {

    @Test
    public void gravityMovesTheSharedPointsWhileEdgesHoldTheirLength() {
        // A 2 by 2 grid of cells has 3 × 3 = 9 vertices and two triangles per cell, 2 × 2 × 2 = 8
        // faces.
        Shape2 cloth = new Shape2(2, 2, 2, 2);
        // The buffer is read only after simulating, so the asserts below hold only if the
        // simulation moves the shape's own points.
        PointBuffer points = cloth.points();
        Mesh mesh = new Mesh();
        mesh.loadFrom(cloth);
        assertEquals(9, mesh.getVertices().size());
        assertEquals(8, mesh.getFaces().size());
        ClothSimulation simulation = new ClothSimulation(1, 0);
        simulation.setMesh(mesh);
        simulation.setGravityY(-0.01f);
        for (int i = 0; i < 20; i++) {
            simulation.simulate();
        }
        for (int i = 0; i < 9; i++) {
            // Row i / 3 starts at y -1, 0 or 1, and every point must end more than 0.1 below its
            // start.
            assertTrue(points.getY(i) < (i / 3 - 1) - 0.1f);
        }
        // neighbouring points 0 and 1 started 1 apart and their edge keeps them close to it
        float dx = points.getX(0) - points.getX(1);
        float dy = points.getY(0) - points.getY(1);
        assertEquals(1, Math.sqrt(dx * dx + dy * dy), 0.05);
    }

    @Test
    public void normalizeSnapshotsThePointsThatUpdateVerticesRestores() {
        Shape2 shape = new Shape2(4, 2);
        // The subclass exposes the three axis fields set by normalize through toString.
        Mesh mesh = new Mesh() {
            @Override
            public String toString() {
                return longestAxis + " " + middleAxis + " " + shortestAxis;
            }
        };
        mesh.loadFrom(shape);
        mesh.normalize();
        // x (code 1) is the widest, y (2) next and the flat z (4) the narrowest
        assertEquals("1 2 4", mesh.toString());
        shape.moveAllPoints(5, 5, 0);
        // The shape was moved by 5, 5, yet point 0 is back at 2, -1, so updateVertices writes the
        // snapshot taken by normalize over the moved points.
        mesh.updateVertices();
        assertEquals(2, shape.points().getX(0), 0);
        assertEquals(-1, shape.points().getY(0), 0);
    }
}
