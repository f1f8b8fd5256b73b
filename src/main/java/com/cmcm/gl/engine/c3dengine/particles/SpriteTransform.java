/*
 * Holds the placement and look of one particle quad. Setters only store values; the corners change
 * only when reset() or update() runs. So call update() after moving, scaling or rotating, and
 * before RenderNode.draw reads bottomRight, bottomLeft, topRight and topLeft. The texture corners
 * default to the whole texture with v growing downward: bottom-right (1, 1), bottom-left (0, 1),
 * top-right (1, 0), top-left (0, 0).
 */
package com.cmcm.gl.engine.c3dengine.particles;

import com.cmcm.gl.engine.math.PaintState;
import com.cmcm.gl.engine.math.Vector3;
import com.cmcm.gl.source.ItemSource;

/**
 * One quad of a RenderNode: its position, size, scale, rotation in degrees, colour, alpha (0..255),
 * visibility and the texture coordinates of its four corners. update() lays the corners out.
 */
public class SpriteTransform implements ItemSource {
    /**
     * Centre of the quad; setX, setY, setZ and setTranslation change it.
     */
    public final Vector3 position = new Vector3();
    public final Vector3 bottomRight = new Vector3();
    public final Vector3 bottomLeft = new Vector3();
    public final Vector3 topRight = new Vector3();
    public final Vector3 topLeft = new Vector3();
    private final Vector3 rotation = new Vector3();
    private final Vector3 scale = new Vector3(1, 1, 1);
    private final Vector3 pivot = new Vector3();
    private final Vector3 offsetPoint = new Vector3(1, 0, 0);
    private final Vector3 marginPoint = new Vector3(0, 0, 0);
    private final Vector3 paddingPoint = new Vector3(0, 1, 0);
    private final Vector3 insetPoint = new Vector3(1, 1, 0);
    /**
     * Unscaled size. It starts at 0, so until it is set all four corners sit on the position.
     */
    private float width;
    private float height;
    /**
     * Opaque by default; RenderNode.draw divides it by 255.
     */
    private float alpha = 255f;
    private boolean visible = true;
    private int textureId = -1;

    /**
     * Lays the corners out as the unrotated, scaled quad centred on the position.
     */
    public void reset() {
        // Example: width 10 and height 4 with scale (2, 1) at the origin give half sizes 10 and 2,
        // so bottom-right is (10, -2) and top-left is (-10, 2).
        float halfWidth = width * scale.x / 2;
        float halfHeight = height * scale.y / 2;
        bottomRight.set(position.x + halfWidth, position.y - halfHeight, position.z);
        bottomLeft.set(position.x - halfWidth, position.y - halfHeight, position.z);
        topRight.set(position.x + halfWidth, position.y + halfHeight, position.z);
        topLeft.set(position.x - halfWidth, position.y + halfHeight, position.z);
    }

    /**
     * Lays the corners out with reset() and turns them about the position plus the pivot by the
     * rotation, about X, then Y, then Z.
     */
    public void update() {
        reset();
        // Centre of rotation in world terms. With pivot (0, 0, 0) the quad spins about its own
        // centre; with pivot (5, 0, 0) it swings about a point 5 to the right.
        float cx = position.x + pivot.x, cy = position.y + pivot.y, cz = position.z + pivot.z;
        for (Vector3 corner : new Vector3[]{bottomRight, bottomLeft, topRight, topLeft}) {
            // Each corner is shifted so the centre sits at the origin, turned, then shifted back;
            // without the shift the turn would be about the world origin.
            corner.set(corner.x - cx, corner.y - cy, corner.z - cz);
            // The stored degrees are turned into radians for the Vector3 calls.
            corner.rotateX((float) Math.toRadians(rotation.x));
            corner.rotateY((float) Math.toRadians(rotation.y));
            corner.rotateZ((float) Math.toRadians(rotation.z));
            corner.set(corner.x + cx, corner.y + cy, corner.z + cz);
        }
    }

    public void setX(float x) {
        position.x = x;
    }

    public void setY(float y) {
        position.y = y;
    }

    public void setZ(float z) {
        position.z = z;
    }

    /** The point, relative to the position, that rotation turns about. */
    public void setPivot(float x, float y, float z) {
        pivot.set(x, y, z);
    }

    /** Moves the quad by a recorded translation. */
    public void setTranslation(float x, float y, float z) {
        // Adds to the current position, so two calls with (1, 0, 0) move the quad by 2.
        position.set(position.x + x, position.y + y, position.z + z);
    }

    /** Back to no rotation, unit scale, no pivot and shown; the position stays. */
    public void resetState() {
        // Width, height, alpha and texture corners also stay.
        rotation.set(0, 0, 0);
        scale.set(1, 1, 1);
        pivot.set(0, 0, 0);
        visible = true;
    }

    public void setRotationX(float degrees) {
        rotation.x = degrees;
    }

    public void setRotationY(float degrees) {
        rotation.y = degrees;
    }

    public void setRotationZ(float degrees) {
        rotation.z = degrees;
    }

    public void setScaleX(float value) {
        scale.x = value;
    }

    public void setScaleY(float value) {
        scale.y = value;
    }

    public void setScaleZ(float value) {
        scale.z = value;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** The colour the quad is drawn in, times its alpha: white here. */
    public PaintState getColor() {
        // Every transform returns the same shared instance.
        return WHITE;
    }

    private static final PaintState WHITE = new PaintState();

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    /** Texture coordinate of the top-right corner. */
    public void setOffset(float u, float v) {
        offsetPoint.set(u, v, 0);
    }

    /** Texture coordinate of the top-left corner. */
    public void setMargin(float u, float v) {
        marginPoint.set(u, v, 0);
    }

    /** Texture coordinate of the bottom-left corner. */
    public void setPadding(float u, float v) {
        paddingPoint.set(u, v, 0);
    }

    /** Texture coordinate of the bottom-right corner. */
    public void setInset(float u, float v) {
        insetPoint.set(u, v, 0);
    }

    public Vector3 getOffsetPoint() {
        return offsetPoint;
    }

    public Vector3 getMarginPoint() {
        return marginPoint;
    }

    public Vector3 getPaddingPoint() {
        return paddingPoint;
    }

    public Vector3 getInsetPoint() {
        return insetPoint;
    }

    /** A transform handed back is hidden until it is used again. */
    @Override
    public void recycle() {
        // Hidden, so RenderNode.draw collapses its corners until setVisible(true) or resetState
        // shows it again.
        setVisible(false);
    }
}
