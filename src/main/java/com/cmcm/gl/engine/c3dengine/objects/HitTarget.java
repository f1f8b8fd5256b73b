package com.cmcm.gl.engine.c3dengine.objects;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;
import com.cmcm.gl.engine.data.buffer.FaceBuffer;
import com.cmcm.gl.engine.data.buffer.PointBuffer;
import com.cmcm.gl.engine.data.buffer.VertexData;
import com.cmcm.gl.engine.math.MatrixUtils;
import com.cmcm.gl.engine.math.PaintState;
import com.cmcm.gl.engine.math.Vector3;

/**
 * A drawable mesh object: vertices and faces, a position, rotation (degrees) and scale, alpha, a
 * bounding box for hit tests. Its frame is onDrawStart, the MVP matrix, its own faces,
 * onDrawChildStart and its children, inside a pushed model matrix.
 */
public class HitTarget {
    /** The MVP matrix of the last draw; hit tests project the bounding box through it. */
    public final float[] AABB_MATRIX = new float[16];
    private final Vector3 position = new Vector3();
    private final Vector3 rotation = new Vector3();
    private final Vector3 scale = new Vector3(1, 1, 1);
    private float scaleUnit = 1f;
    private final VertexData vertices;
    private final FaceBuffer faces;
    private PaintState defaultColor;
    private boolean visible = true;
    private float alpha = 1f;
    private boolean useVBO = true;
    private int[] vbo;
    private boolean depthTestEnabled;
    private boolean doubleSidedEnabled = true;
    private int renderType = GLES20.GL_TRIANGLES;
    private float minX, maxX, minY, maxY, minZ, maxZ;
    protected HitTarget parent;

    public HitTarget(int maxVertices, int maxFaces, boolean useUvs, boolean useNormals, boolean useColors) {
        vertices = new VertexData(maxVertices, useUvs, useNormals, useColors);
        faces = new FaceBuffer(maxFaces);
        Matrix.setIdentityM(AABB_MATRIX, 0);
    }

    /**
     * An object with no faces whose hit box is width by height around its origin.
     */
    public HitTarget(float width, float height) {
        this(0, 0, true, false, true);
        setAABB(-width / 2, -height / 2, 0, width / 2, height / 2, 0);
    }

    public Vector3 position() {
        return position;
    }

    public Vector3 rotation() {
        return rotation;
    }

    public Vector3 scale() {
        return scale;
    }

    public float getScaleUnit() {
        return scaleUnit;
    }

    public void setScaleUnit(float scaleUnit) {
        this.scaleUnit = scaleUnit;
    }

    public VertexData vertices() {
        return vertices;
    }

    public PointBuffer points() {
        return vertices.points();
    }

    public FaceBuffer faces() {
        return faces;
    }

    public PaintState getDefaultColor() {
        return defaultColor;
    }

    public void setDefaultColor(PaintState paintState) {
        this.defaultColor = paintState;
    }

    public boolean visible() {
        return visible;
    }

    public void visible(boolean visible) {
        this.visible = visible;
    }

    public float alpha() {
        return alpha;
    }

    public void alpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean useVBO() {
        return useVBO;
    }

    public void useVBO(boolean useVBO) {
        this.useVBO = useVBO;
    }

    public boolean depthTestEnabled() {
        return depthTestEnabled;
    }

    public void depthTestEnabled(boolean enabled) {
        depthTestEnabled = enabled;
    }

    public boolean doubleSidedEnabled() {
        return doubleSidedEnabled;
    }

    public void doubleSidedEnabled(boolean enabled) {
        doubleSidedEnabled = enabled;
    }

    /** The GL primitive the faces are drawn as, GL_TRIANGLES unless set. */
    public int renderType() {
        return renderType;
    }

    public void renderType(int renderType) {
        this.renderType = renderType;
    }

    public float minX() {
        return minX;
    }

    public void minX(float value) {
        minX = value;
    }

    public float maxX() {
        return maxX;
    }

    public void maxX(float value) {
        maxX = value;
    }

    public float minY() {
        return minY;
    }

    public void minY(float value) {
        minY = value;
    }

    public float maxY() {
        return maxY;
    }

    public void maxY(float value) {
        maxY = value;
    }

    public void setAABB(float x1, float y1, float z1, float x2, float y2, float z2) {
        minX = Math.min(x1, x2);
        maxX = Math.max(x1, x2);
        minY = Math.min(y1, y2);
        maxY = Math.max(y1, y2);
        minZ = Math.min(z1, z2);
        maxZ = Math.max(z1, z2);
    }

    /** Sets the box from a rectangle given with y pointing down, as a view's layout is. */
    public void layout(float left, float top, float right, float bottom) {
        setAABB(left, -bottom, minZ, right, -top, maxZ);
    }

    /** Fits the bounding box around the points; no points leave it as it is. */
    public void calAABB() {
        PointBuffer p = points();
        for (int i = 0; i < p.size(); i++) {
            if (i == 0) {
                setAABB(p.getX(0), p.getY(0), p.getZ(0), p.getX(0), p.getY(0), p.getZ(0));
            } else {
                setAABB(Math.min(minX, p.getX(i)), Math.min(minY, p.getY(i)), Math.min(minZ, p.getZ(i)),
                        Math.max(maxX, p.getX(i)), Math.max(maxY, p.getY(i)), Math.max(maxZ, p.getZ(i)));
            }
        }
    }

    public float width() {
        return maxX - minX;
    }

    /** Sets the box to the width around its centre. */
    public void width(float width) {
        float center = (minX + maxX) / 2;
        minX = center - width / 2;
        maxX = center + width / 2;
    }

    public float height() {
        return maxY - minY;
    }

    public void height(float height) {
        float center = (minY + maxY) / 2;
        minY = center - height / 2;
        maxY = center + height / 2;
    }

    /**
     * Whether the bounding box, projected with the last MVP matrix into screen pixels the way
     * ContainerObject places its origin (normalized device coordinates times the screen size),
     * holds the point.
     */
    public boolean calTouchCollision(float x, float y) {
        float[] a = project(minX, minY, minZ);
        float[] b = project(maxX, maxY, maxZ);
        return x >= Math.min(a[0], b[0]) && x <= Math.max(a[0], b[0])
                && y >= Math.min(a[1], b[1]) && y <= Math.max(a[1], b[1]);
    }

    private float[] project(float x, float y, float z) {
        float[] out = new float[4];
        Matrix.multiplyMV(out, 0, AABB_MATRIX, 0, new float[]{x, y, z, 1}, 0);
        return new float[]{out[0] / out[3] * SceneConstants.screenWidth, out[1] / out[3] * SceneConstants.screenHeight};
    }

    /**
     * This object when it is shown and the point hits it, else null.
     */
    public HitTarget getHittingTarget(float x, float y, boolean includeHidden) {
        if ((visible || includeHidden) && calTouchCollision(x, y)) {
            return this;
        }
        return null;
    }

    /** Asks the parent to redraw; the root decides how. */
    public void invalidate() {
        if (parent != null) {
            parent.invalidate();
        }
    }

    /** Adds the offset to every point. */
    public void moveAllPoints(float dx, float dy, float dz) {
        PointBuffer p = points();
        for (int i = 0; i < p.size(); i++) {
            p.set(i, p.getX(i) + dx, p.getY(i) + dy, p.getZ(i) + dz);
        }
        updatePointsVBO();
    }

    /** Uploads the points again when the object draws from a VBO. */
    public void updatePointsVBO() {
        upload(0, points().buffer(), points().size() * 3);
    }

    public void updateUvsVBO() {
        if (vertices.uvs() != null) {
            upload(1, vertices.uvs().buffer(), vertices.uvs().size() * 2);
        }
    }

    private void upload(int slot, java.nio.FloatBuffer data, int floats) {
        if (!useVBO || floats == 0) {
            return;
        }
        if (vbo == null) {
            vbo = new int[2];
            GLES20.glGenBuffers(2, vbo, 0);
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo[slot]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, floats * 4, data, GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public void onDrawStart() {
    }

    public void onDrawChildStart() {
    }

    /** Draws the children; a scene with children overrides it. */
    protected void dispatchChildren() {
    }

    /**
     * The frame: onDrawStart, then, inside a pushed model matrix, the MVP matrix, the faces,
     * onDrawChildStart and the children. A hidden object draws nothing.
     */
    public void dispatchDraw() {
        if (!visible) {
            return;
        }
        onDrawStart();
        MatrixUtils.pushMatrix();
        drawMVPMatrix();
        draw();
        onDrawChildStart();
        dispatchChildren();
        MatrixUtils.popMatrix();
    }

    /**
     * Applies position, rotation and scale (times the scale unit) to the current model matrix and
     * keeps projection times model in mvpMatrix and AABB_MATRIX.
     */
    public void drawMVPMatrix() {
        MatrixUtils.translate(position.x, position.y, position.z);
        MatrixUtils.rotate(rotation.x, 1f, 0f, 0f);
        MatrixUtils.rotate(rotation.y, 0f, 1f, 0f);
        MatrixUtils.rotate(rotation.z, 0f, 0f, 1f);
        MatrixUtils.scale(scale.x * scaleUnit, scale.y * scaleUnit, scale.z * scaleUnit);
        Matrix.multiplyMM(MatrixUtils.mvpMatrix, 0, MatrixUtils.projectionMatrix, 0,
                MatrixUtils.modelMatrix, MatrixUtils.modelOffset);
        System.arraycopy(MatrixUtils.mvpMatrix, 0, AABB_MATRIX, 0, 16);
    }

    /** Whether the object's own faces are drawn. */
    public boolean elementVisible() {
        return faces.size() > 0 && alpha > 0;
    }

    /** Called once the shader is bound, before the faces are drawn, to set its uniforms. */
    public void onBindShader() {
    }

    /** How many face indices draw() draws. */
    protected int indexCount() {
        return faces.size() * 3;
    }

    /** Draws the faces. */
    public void draw() {
        if (!elementVisible()) {
            return;
        }
        if (depthTestEnabled) {
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        }
        if (!doubleSidedEnabled) {
            GLES20.glEnable(GLES20.GL_CULL_FACE);
        }
        onBindShader();
        GLES20.glDrawElements(renderType, indexCount(), GLES20.GL_UNSIGNED_SHORT, faces.buffer());
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
    }

    /** Prepares what the object draws with before a frame. */
    public void prepare(RenderContext context) {
    }

    public void destroy() {
        faces.clear();
    }
}
