/*
 * Splits a quad into two triangles that share the diagonal a-c and appends them to the target's
 * face list.
 */
package com.cmcm.gl.engine.c3dengine.utils;

import com.cmcm.gl.engine.c3dengine.objects.HitTarget;

public class QuadHelper {

    /**
     * Adds the quad a-b-c-d (corners in order around it) as the triangles a-b-c and a-c-d.
     */
    public static void addQuad(HitTarget target, int a, int b, int c, int d) {
        target.faces().add(a, b, c);
        target.faces().add(a, c, d);
    }
}
