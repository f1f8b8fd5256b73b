/*
 * Tracks where this container's local origin lands on screen and limits redraw requests to one per
 * draw cycle. On each draw, once the base matrix setup has run, the resulting matrix is compared
 * with a copy from the last projection. Only when it differs is the origin projected again into
 * the position that position() returns. Hit tests are forwarded to the children from last to
 * first.
 */
package com.cmcm.gl.engine.c3dengine.objects;

import android.opengl.Matrix;

import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;
import com.cmcm.gl.engine.math.Vector3;

import java.util.Arrays;

public class ContainerObject extends BaseScene {
    private String label = "GLViewObject3dContainer";
    private float offsetX = 0;
    private float offsetY = 0;

    private Vector3 position = new Vector3();

    @Override
    public Vector3 position() {
        return this.position;
    }
    /**
     * Whether invalidate() may still post in this draw cycle.
     */
    private boolean canInvalidate = true;
    private final Invalidator invalidator;
    /**
     * Local origin in homogeneous form (w = 1); screenPoint receives the transformed result.
     */
    private float[] localPoint = {0, 0, 0, 1};
    private float[] screenPoint = {0, 0, 0, 1};
    public ContainerObject(Invalidator invalidator) {
        super(200, 200);
        this.invalidator = invalidator;
        useVBO(false);
    }

    /**
     * Transforms the origin by the given matrix, divides by w, and scales by the screen size. For
     * example, clip coordinates (0.5, -0.25, z, 1) on a 1080-wide screen give x = 540.
     */
    private void projectToScreen(float[] modelViewProj) {
        Matrix.multiplyMV(screenPoint, 0, modelViewProj, 0, localPoint, 0);

        float x;
        float y;
        x = (screenPoint[0] / screenPoint[3]) * SceneConstants.screenWidth;
        y = (screenPoint[1] / screenPoint[3]) * SceneConstants.screenHeight;
        position.set(x, y, 0);
    }

    @Override
    public void drawMVPMatrix() {
        super.drawMVPMatrix();
        // Skipping the projection while the matrix is unchanged keeps position() stable without
        // redoing the multiply on every frame.
        if (!Arrays.equals(AABB_MATRIX, lastMatrix)) {
            projectToScreen(AABB_MATRIX);
            System.arraycopy(AABB_MATRIX, 0, lastMatrix, 0, 16);
        }
    }

    /**
     * Copy of the matrix used for the last projection, compared element by element.
     */
    private float[] lastMatrix = new float[16];



    @Override
    public void invalidate() {
        // Later calls are dropped until onDrawStart clears the gate.
        if (canInvalidate) {
            invalidator.postInvalidate();
            canInvalidate = false;
        }
    }

    /**
     * Allows only one invalidation per draw cycle.
     */
    @Override
    public void onDrawStart() {
        canInvalidate = true;
    }

    public void setOffset(float offsetX, float offsetY) {
        if (offsetX != this.offsetX || offsetY != this.offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }

    /**
     * Returns null when no child reports a target, including when there are no children.
     */
    public HitTarget hitTest(float x, float y) {
        // Searches from the last child to the first, so the most recently added child wins.
        for (int i = children().size() - 1; i > -1; i--) {
            HitTarget child = children().get(i);
            HitTarget target = child.getHittingTarget(x, y,false);
            if (target != null) {
                return target;
            }
        }
        return null;
    }

    public interface Invalidator {
        void postInvalidate();
    }
}
