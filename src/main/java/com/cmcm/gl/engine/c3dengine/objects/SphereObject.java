/*
 * Builds a UV sphere mesh once at construction. It lays out (stacks + 1) rings of (slices + 1)
 * vertices each, from the top pole to the bottom pole, each with position, texture coordinate,
 * normal and the default color. It then joins each pair of neighbouring rings with one quad per
 * slice.
 */
package com.cmcm.gl.engine.c3dengine.objects;

import com.cmcm.gl.engine.c3dengine.utils.QuadHelper;
import com.cmcm.gl.engine.math.PaintState;
import com.cmcm.gl.engine.math.Vector3;

public class SphereObject extends BaseScene {
    private int slices;
    private int stacks;
    private float radius;

    public SphereObject(float radius, int slices, int stacks) {
        // Each ring repeats its first vertex at the end so the texture seam gets both u = 0 and u
        // = 1, and the poles are repeated in every column. The second count is two triangles for
        // each of the stacks * slices quads.
        super(((slices + 1) * (stacks + 1)), (2 * stacks * slices), true, true, false);

        this.slices = slices;
        this.stacks = stacks;
        this.radius = radius;
        buildSphere();
    }

    private void buildSphere() {
        Vector3 tempPoint = new Vector3();
        Vector3 tempNormal = new Vector3();
        Vector3 point = new Vector3();

        if (getDefaultColor() == null) {
            setDefaultColor(new PaintState());
        }

        int columnLength = slices + 1;

        for (int i = 0; i <= stacks; i++) {
            float zAngle = (float) i / stacks;

            tempPoint.set(0, 1, 0);
            // Tilts the up vector by pi * i / stacks about X. With stacks = 2, ring 1 is tilted by
            // pi / 2 and lies on the equator.
            tempPoint.rotateX((float) Math.PI * zAngle);

            for (int j = 0; j <= slices; j++) {
                float xAngle = (float) j / slices;

                tempNormal.set(tempPoint);
                tempNormal.rotateY((float) Math.PI * 2 * xAngle);

                point.set(tempNormal);
                point.scale(radius);

                // The unit direction serves as the normal. Texture u follows the slice and v
                // follows the stack, both in [0, 1].
                vertices().add(point.x, point.y, point.z, xAngle, zAngle, tempNormal.x, tempNormal.y, tempNormal.z, getDefaultColor().r, getDefaultColor().g, getDefaultColor().b, getDefaultColor().a);
            }
        }

        for (int i = 0; i < stacks; i++) {
            for (int j = 0; j < slices; j++) {
                // Vertex i * columnLength + j is slice j of ring i. With slices = 4 (columnLength
                // 5), i = 1 and j = 2 give the quad 7, 8, 13, 12.
                int origin = i * columnLength + j;
                QuadHelper.addQuad(this, origin, origin + 1, origin + columnLength + 1, origin + columnLength);
            }
        }
    }
}
