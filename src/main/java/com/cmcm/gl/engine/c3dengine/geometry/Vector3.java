/*
 * Stores a point and projects it to screen coordinates: set keeps x, y, z plus a homogeneous copy
 * with w = 1, and project multiplies that copy by a 4x4 matrix, divides by w and scales by the
 * screen size, skipping the work while the matrix equals the last one used.
 */
package com.cmcm.gl.engine.c3dengine.geometry;

import android.opengl.Matrix;

import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;

import java.util.Arrays;

public class Vector3 {
    private float[] position;
    private float[] projected;
    private float x;
    private float y;
    private float z;
    private float screenX;
    private float screenY;
    private float[] lastMatrix;

    public Vector3() {
        this.position = new float[4];
        this.projected = new float[4];
        this.lastMatrix = new float[16];
    }

    /**
     * Z part of the cross product of the x, y parts; u = (1, 0) and v = (0, 1) give 1, and
     * swapping them gives -1.
     */
    public static float crossZ(Vector3 u, Vector3 v) {
        return u.x * v.y - u.y * v.x;
    }

    public float getScreenX() {
        return this.screenX;
    }

    public void setXY(float newX, float newY) {
        set(newX, newY, 0.0f);
    }

    public void set(float newX, float newY, float newZ) {
        this.x = newX;
        this.y = newY;
        this.z = newZ;
        this.position[0] = this.x;
        this.position[1] = this.y;
        this.position[2] = this.z;
        this.position[3] = 1.0f;
        // A moved point is projected anew: NaN matches no real matrix.
        Arrays.fill(this.lastMatrix, Float.NaN);
    }

    public void project(float[] matrix) {
        // Only recompute when the matrix changed since the last projection
        if (!Arrays.equals(this.lastMatrix, matrix)) {
            Matrix.multiplyMV(this.projected, 0, matrix, 0, this.position, 0);
            // Example: projected x 0.5 and w 2 with width 1080 give 270; a w of 0 gives an
            // infinite or NaN result.
            this.screenX = this.projected[0] / this.projected[3] * SceneConstants.mainScreenWidth;
            this.screenY = this.projected[1] / this.projected[3] * SceneConstants.mainScreenHeight;
            System.arraycopy(matrix, 0, this.lastMatrix, 0, 16);
        }
    }

    public float getScreenY() {
        return this.screenY;
    }
}
