/*
 * Checks that Vector3.project maps a point through an MVP matrix to screen pixels with the divide
 * by w, and that crossZ gives the z part of a cross product.
 */
package com.cmcm.gl.engine.c3dengine.geometry;

import static org.junit.Assert.assertEquals;

import android.opengl.Matrix;

import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Vector3Test {

    @Test
    public void projectsThroughTheMatrixToScreenPixels() {
        SceneConstants.setScreenSize(1080, 1920);
        float[] mvp = new float[16];
        Matrix.setIdentityM(mvp, 0);
        // The expected values fit screen x = (clip x / w) × 1080. Point x 1 scaled by 0.5 gives
        // 0.5 × 1080 = 540, and y 1 scaled by 0.25 gives 0.25 × 1920 = 480.
        Matrix.scaleM(mvp, 0, 0.5f, 0.25f, 1f);
        Vector3 point = new Vector3();
        point.set(1f, 1f, 0f);
        point.project(mvp);
        assertEquals(540f, point.getScreenX(), 1e-3f);
        assertEquals(480f, point.getScreenY(), 1e-3f);

        // a moved point projects to its new place under the same matrix
        point.setXY(2f, 2f);
        point.project(mvp);
        assertEquals(1080f, point.getScreenX(), 1e-3f);
        // With w set to 2, x 2 gives clip x 1 divided by 2, which is 540. Setting the x scale back
        // to 1 gives 2 / 2 = 1, which is 1080.
        mvp[15] = 2f;
        point.project(mvp);
        assertEquals(540f, point.getScreenX(), 1e-3f);
        mvp[0] = 1f;
        point.project(mvp);
        assertEquals(1080f, point.getScreenX(), 1e-3f);

        Vector3 u = new Vector3();
        u.setXY(1f, 0f);
        Vector3 v = new Vector3();
        v.setXY(0f, 1f);
        // For the unit x and y vectors, 1 × 1 - 0 × 0 = 1.
        assertEquals(1f, Vector3.crossZ(u, v), 0f);
    }
}
