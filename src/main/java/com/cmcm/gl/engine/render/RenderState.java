/*
 * Holds per-node draw state and the GL thread's shared draw state. Each node's state keeps its
 * local and world matrices, alpha and a Clip that places the node on the screen from its local
 * matrix and its parent's Clip; draw() redraws the node's display list in its own frame. The
 * static methods act on MatrixUtils' shared model-matrix stack and on the shared draw colour and
 * alpha, so they affect every later draw on that thread.
 */
package com.cmcm.gl.engine.render;

import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.Matrix;

import com.cmcm.gl.engine.math.MatrixUtils;
import com.cmcm.gl.engine.math.PaintState;
import com.cmcm.gl.engine.math.Projection;
import com.cmcm.gl.engine.math.transform.Transform;
import com.cmcm.gl.view.callbacks.HardwareDrawCallback;

/**
 * The per-frame state of one EffectNode: its local and world matrices, alpha, clip, the
 * always-draw and dirty flags it passes to its children, and how it is drawn (renderMode
 * View.LAYER_TYPE_HARDWARE or a flat or spatial transform amount: through an offscreen layer).
 * The statics hold the current draw state of the GL thread: the model-matrix stack, the draw
 * colour and alpha (0..255).
 */
public class RenderState {
    /**
     * Shared by all nodes; setColor and reset write it in place.
     */
    public static final PaintState drawColor = new PaintState();
    public static float drawAlpha = 255f;

    public float alpha = 1f;
    public float combinedAlpha = 1f;
    public boolean ignoreBounds;
    /** The node's screen rectangle; clip and viewport are one object. */
    public final Clip viewport = new Clip();
    /**
     * Because clip is viewport, updating either updates both.
     */
    public final Clip clip = viewport;
    public final float[] worldMatrix = new float[16];
    public final float[] localMatrix = new float[16];
    public boolean matrixDirty = true;
    public RenderState parent;
    public float cachedX;
    public float cachedY;
    public boolean alwaysDraw;
    public boolean dirty;
    public int renderMode;
    public float flatTransform;
    public float spatialTransform;
    public HardwareDrawCallback hardwareDrawListener;
    /** The node this state draws; set by the EffectNode. */
    EffectNode node;

    public RenderState() {
        Matrix.setIdentityM(worldMatrix, 0);
        Matrix.setIdentityM(localMatrix, 0);
    }

    /** The node's own always-draw setting, before its parent's is added: no node sets one. */
    public boolean isAlwaysDraw() {
        return false;
    }

    /** Whether the node's own content changed, before its parent's flag is added: none is set. */
    public boolean isDirty() {
        return false;
    }

    /** A node of nonzero size is ready to draw. */
    public boolean isReady() {
        // Needs a linked node and a positive width and height; a node of width 0 is not ready.
        return node != null && node.getDisplayList().getWidth() > 0 && node.getDisplayList().getHeight() > 0;
    }

    /** 0 while the node cannot be drawn, 100 once it can. */
    public int getProgress() {
        return isReady() ? 100 : 0;
    }

    /**
     * Draws the node's display list in its own frame, as its hardware layer holds it: its
     * top-left at the bound target's top-left, its size the target's.
     */
    public void draw() {
        if (node != null) {
            int width = node.getDisplayList().getWidth();
            int height = node.getDisplayList().getHeight();
            // The frame undoes the node's placement, so its world matrix is the target's projection.
            RenderState frame = new RenderState();
            // A new frame state and projection array are made on every call.
            float[] projection = new float[16];
            Projection.ortho(projection, width, height);
            // Example: a local matrix translating by (30, -40) inverts to one translating by (-30,
            // 40).
            Matrix.invertM(frame.localMatrix, 0, localMatrix, 0);
            Matrix.multiplyMM(frame.worldMatrix, 0, projection, 0, frame.localMatrix, 0);
            // alwaysDraw is passed on to the node with the world matrix, as the frame acts as its
            // parent.
            frame.alwaysDraw = true;
            // The node's display list decides in updateState, from this frame, whether it is
            // culled.
            node.draw(frame);
        }
    }

    /**
     * All three static matrix methods act on MatrixUtils' single stack, so each push needs a
     * matching pop.
     */
    public static void pushMatrix() {
        MatrixUtils.pushMatrix();
    }

    public static void popMatrix() {
        MatrixUtils.popMatrix();
    }

    public static void translate(float x, float y, float z) {
        MatrixUtils.translate(x, y, z);
    }

    /** Sets the draw alpha (0..255) and colour; no colour means white. */
    public static void setColor(float alpha, PaintState color) {
        drawAlpha = alpha;
        if (color == null) {
            drawColor.reset();
        } else {
            // The colour is rebuilt from the 0..255 channel fields, not from color, and
            // drawColor.relative is left as it was.
            drawColor.setColor(Color.argb(color.alpha, color.red, color.green, color.blue));
        }
    }

    /** Takes a recorded transform as the current model matrix, and the draw alpha (0..255). */
    public static void update(Transform transform, float alpha) {
        if (transform != null) {
            // The transform replaces the current model matrix rather than multiplying into it;
            // with no transform the matrix stays and only the alpha changes.
            System.arraycopy(transform.matrix, 0, MatrixUtils.modelMatrix, MatrixUtils.modelOffset, 16);
        }
        drawAlpha = alpha;
    }

    /**
     * A node's rectangle on the screen (pixels, y down): its origin (offset), the scale from its
     * own pixels, the bounds clipped to its parent's, and whether any of it shows.
     */
    public static class Clip {
        public final float[] offset = new float[2];
        public float scaleX = 1f;
        public float scaleY = 1f;
        public final RectF bounds = new RectF();
        public boolean visible;

        public void set(float left, float top, float right, float bottom) {
            bounds.set(left, top, right, bottom);
        }

        /** Places a w by h node by its local matrix inside its parent's clip. */
        public void update(RenderState item, RenderState parent, int w, int h) {
            // Only m[0], m[5], m[12] and m[13] are read, so rotation and skew do not reach the
            // rectangle; y is negated because the local matrix has y up and the clip has y down.
            float[] m = item.localMatrix;
            if (parent == null) {
                // Root example: scale 2 and translation (10, -20) give offset (10, 20), so a 50 by
                // 30 node spans (10, 20, 110, 80).
                scaleX = m[0];
                scaleY = m[5];
                offset[0] = m[12];
                offset[1] = -m[13];
            } else {
                // The parent's clip must be updated first, as its offset, scale and bounds are
                // read here.
                Clip p = parent.clip;
                scaleX = p.scaleX * m[0];
                scaleY = p.scaleY * m[5];
                offset[0] = p.offset[0] + m[12] * p.scaleX;
                offset[1] = p.offset[1] - m[13] * p.scaleY;
            }
            // Example: parent offset (10, 20) and scale 2, child m[0] = m[5] = 1, m[12] = 5, m[13]
            // = -5 give offset (20, 30) and scale 2, so a 10 by 10 node spans (20, 30, 40, 50).
            bounds.set(offset[0], offset[1], offset[0] + w * scaleX, offset[1] + h * scaleY);
            // A root is visible when its rectangle has positive width and height. For a child,
            // RectF.intersect clips bounds to the parent's and returns true when they overlap;
            // with no overlap it leaves bounds unclipped and returns false.
            visible = parent == null ? !bounds.isEmpty() : bounds.intersect(parent.clip.bounds);
        }
    }
}
