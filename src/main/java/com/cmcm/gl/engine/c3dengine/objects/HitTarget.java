/*
 * Holds a mesh (vertex data and index faces), its transform, alpha, textures, GL state flags and
 * an axis-aligned bounding box, and draws it with GLES20. dispatchDraw pushes the model matrix,
 * binds the custom or default program, builds and uploads the MVP matrix, and draws the faces from
 * client-side buffers. It then recurses into the children and pops the matrix. The MVP matrix of
 * that draw is kept so later hit tests can project the bounding box into screen pixels. Geometry
 * changes only request a redraw through the parent chain.
 */
package com.cmcm.gl.engine.c3dengine.objects;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;
import com.cmcm.gl.engine.data.TextureInfo;
import com.cmcm.gl.engine.data.buffer.FaceBuffer;
import com.cmcm.gl.engine.data.buffer.PointBuffer;
import com.cmcm.gl.engine.data.buffer.VertexData;
import com.cmcm.gl.engine.math.MatrixUtils;
import com.cmcm.gl.engine.math.PaintState;
import com.cmcm.gl.engine.math.Vector3;
import com.cmcm.gl.engine.shader.CoreShaders;
import com.cmcm.gl.engine.shader.program.ShaderProgram;
import com.cmcm.gl.engine.texture.Texture;
import com.cmcm.gl.engine.types.RenderType;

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
    /**
     * Multiplies all three scale components when the matrix is built. Example: scale 2 with unit
     * 0.5 draws at size 1.
     */
    private float scaleUnit = 1f;
    private final VertexData vertices;
    private final FaceBuffer faces;
    private PaintState defaultColor;
    private boolean visible = true;
    /**
     * Multiplies the default colour's alpha at draw time. At 0 or below, the object's own faces
     * are skipped but its children still draw.
     */
    private float alpha = 1f;
    private boolean useVBO = true;
    private Texture texture;
    private Texture texture1;
    private TextureInfo textureInfo;
    private ShaderProgram customShader;
    /** The program of the current draw: the custom shader, else the engine's colour-texture one. */
    protected ShaderProgram mShader = CoreShaders.colorTexture;
    /**
     * Off by default. draw() turns depth testing on only for this object and always turns it off
     * afterwards.
     */
    private boolean depthTestEnabled;
    private boolean doubleSidedEnabled = true;
    private int renderType = GLES20.GL_TRIANGLES;
    private int renderFaceType = GLES20.GL_BACK;
    private float minX, maxX, minY, maxY, minZ, maxZ;
    /**
     * Set by BaseScene.addChild. It is null for a root, where invalidate() stops.
     */
    protected HitTarget parent;

    public HitTarget(int maxVertices, int maxFaces, boolean useUvs, boolean useNormals, boolean useColors) {
        vertices = new VertexData(maxVertices, useUvs, useNormals, useColors);
        faces = new FaceBuffer(maxFaces);
        // Identity until the first draw, so early hit tests use the box's own coordinates times
        // the screen size.
        Matrix.setIdentityM(AABB_MATRIX, 0);
    }

    /**
     * An object with no faces whose hit box is width by height around its origin.
     */
    public HitTarget(float width, float height) {
        this(0, 0, true, false, true);
        // Example: 100 by 50 gives x from -50 to 50, y from -25 to 25 and a flat z of 0. With zero
        // faces, only the box matters.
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

    /** The faces culled when the object is not double-sided, GL_BACK unless set. */
    public void setRenderFaceType(int renderFaceType) {
        this.renderFaceType = renderFaceType;
    }

    public void renderType(RenderType renderType) {
        this.renderType = renderType.glMode;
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
        // Each axis is ordered, so the corners may come in either order. Example: x1 10 and x2 -4
        // give min -4 and max 10.
        minX = Math.min(x1, x2);
        maxX = Math.max(x1, x2);
        minY = Math.min(y1, y2);
        maxY = Math.max(y1, y2);
        minZ = Math.min(z1, z2);
        maxZ = Math.max(z1, z2);
    }

    /** Sets the box from a rectangle given with y pointing down, as a view's layout is. */
    public void layout(float left, float top, float right, float bottom) {
        // y is negated and the pair swapped. Example: top 10 and bottom 30 give y from -30 to -10.
        // Passing minZ and maxZ keeps the current depth range.
        setAABB(left, -bottom, minZ, right, -top, maxZ);
    }

    /** Fits the bounding box around the points; no points leave it as it is. */
    public void calAABB() {
        PointBuffer p = points();
        for (int i = 0; i < p.size(); i++) {
            // The first point seeds the box, so no earlier values are kept. Each later point can
            // only widen it.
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
        // Example: x from 0 to 10 has centre 5, and width 4 makes it 3 to 7.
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
        // Only the minimum and maximum corners are projected, and min/max orders them because the
        // projection can flip an axis. The test is the screen rectangle that those two points
        // span.
        float[] a = project(minX, minY, minZ);
        float[] b = project(maxX, maxY, maxZ);
        return x >= Math.min(a[0], b[0]) && x <= Math.max(a[0], b[0])
                && y >= Math.min(a[1], b[1]) && y <= Math.max(a[1], b[1]);
    }

    private float[] project(float x, float y, float z) {
        float[] out = new float[4];
        Matrix.multiplyMV(out, 0, AABB_MATRIX, 0, new float[]{x, y, z, 1}, 0);
        // Divides by w to get normalized device coordinates, then scales by the screen size.
        // Example: x 0.5 with w 1 on a 1080-pixel screen gives 540. Two arrays are allocated per
        // call.
        return new float[]{out[0] / out[3] * SceneConstants.screenWidth, out[1] / out[3] * SceneConstants.screenHeight};
    }

    /**
     * This object when it is shown and the point hits it, else null.
     */
    public HitTarget getHittingTarget(float x, float y, boolean includeHidden) {
        // includeHidden lets a hidden object be hit; a shown object is tested either way.
        if ((visible || includeHidden) && calTouchCollision(x, y)) {
            return this;
        }
        return null;
    }

    /** Asks the parent to redraw; the root decides how. */
    public void invalidate() {
        // Each level hands the request up, and the call ends at an object with no parent.
        if (parent != null) {
            parent.invalidate();
        }
    }

    /** Adds the offset to every point. */
    public void moveAllPoints(float dx, float dy, float dz) {
        PointBuffer p = points();
        for (int i = 0; i < p.size(); i++) {
            // Moves the geometry, not position(), and leaves the bounding box as it was; calAABB()
            // refits it.
            p.set(i, p.getX(i) + dx, p.getY(i) + dy, p.getZ(i) + dz);
        }
        updatePointsVBO();
    }

    /**
     * The points changed. Draws send the buffers from client memory, so the change shows with the
     * next frame, which this asks for.
     */
    public void updatePointsVBO() {
        invalidate();
    }

    /** The texture corners changed; as updatePointsVBO. */
    public void updateUvsVBO() {
        invalidate();
    }

    public void texture(Texture texture) {
        this.texture = texture;
    }

    /** Draws with a GL texture that something else fills, such as a hardware layer. */
    public void texture(TextureInfo textureInfo) {
        this.textureInfo = textureInfo;
    }

    /** The GL texture drawn with: the one set as such, else the texture's own, else null. */
    public TextureInfo texture() {
        // Example: with only a Texture set, its data is returned. A TextureInfo set through
        // texture(TextureInfo) wins even over a Texture. With neither set, the result is null.
        return textureInfo != null || texture == null ? textureInfo : texture.getData();
    }

    /** A second texture, bound to unit 1 for custom shaders. */
    public void texture1(Texture texture1) {
        this.texture1 = texture1;
    }

    public ShaderProgram getCustomShader() {
        return customShader;
    }

    public void setCustomShader(ShaderProgram customShader) {
        this.customShader = customShader;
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
        // Runs before the push, under the parent's matrix.
        onDrawStart();
        MatrixUtils.pushMatrix();
        // The program is picked and bound before drawMVPMatrix because the matrix uniform is
        // uploaded to the program in use.
        mShader = getCustomShader() != null ? getCustomShader() : CoreShaders.colorTexture;
        mShader.bind();
        drawMVPMatrix();
        draw();
        onDrawChildStart();
        // Children draw inside this object's pushed matrix, so they inherit its transform. The pop
        // then restores the matrix for siblings.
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
        // Projection times the current model matrix, which already holds the transforms that
        // enclosing dispatchDraw calls applied before drawing their children.
        Matrix.multiplyMM(MatrixUtils.mvpMatrix, 0, MatrixUtils.projectionMatrix, 0,
                MatrixUtils.modelMatrix, MatrixUtils.modelOffset);
        // Kept for hit tests made after this frame.
        System.arraycopy(MatrixUtils.mvpMatrix, 0, AABB_MATRIX, 0, 16);
        GLES20.glUniformMatrix4fv(mShader.muMVPMatrixHandle, 1, false, MatrixUtils.mvpMatrix, 0);
    }

    /** Whether the object's own faces are drawn. */
    public boolean elementVisible() {
        // A destroyed object has no faces, and alpha 0 hides the faces while dispatchDraw still
        // draws the children.
        return faces.size() > 0 && alpha > 0;
    }

    /** Called once the shader is bound, before the faces are drawn, to set its uniforms. */
    public void onBindShader() {
    }

    /**
     * The colour used when no default colour is set; its values come from the PaintState
     * constructor.
     */
    private static final PaintState WHITE = new PaintState();

    /** Binds the texture to unit 0 and the second texture, if any, to unit 1. */
    public void drawTexture() {
        TextureInfo data = texture();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Binding 0 when there is no texture keeps the previous object's texture from showing.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, data != null ? data.getId() : 0);
        if (texture1 != null && texture1.getData() != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture1.getData().getId());
            // Unit 0 is made active again so later binds do not land on unit 1.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    /** Readies a texture for this frame's draw: uploads what changed. */
    public void prepareTexture(RenderContext context, Texture texture) {
        // prepare() calls this once per set texture, texture before texture1.
        texture.prepare();
    }

    /** Forgets the textures; each one taken off frees its GL texture later. */
    public void cleanTexture() {
        // An explicit TextureInfo is left in place, so texture() can still return it afterwards.
        for (Texture t : new Texture[]{texture, texture1}) {
            if (t != null) {
                t.onDetach();
            }
        }
        texture = null;
        texture1 = null;
    }

    /** How many face indices draw() draws. */
    protected int indexCount() {
        // Three unsigned-short indices per face. Example: 2 faces give 6 indices, one triangle
        // each under GL_TRIANGLES.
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
            GLES20.glCullFace(renderFaceType);
        }
        drawTexture();
        PaintState color = defaultColor != null ? defaultColor : WHITE;
        // The object's alpha scales the colour's alpha, and the product is rounded to an int.
        // Example: colour alpha 200 at object alpha 0.5 gives 100.
        mShader.uniformColor(Math.round(color.alpha * alpha), color.red, color.green, color.blue);
        mShader.glVertexPointer(3, GLES20.GL_FLOAT, false, 0, points().buffer());
        // Null arrays are skipped, so an object whose vertex data has no uvs or colours draws
        // without those attributes.
        if (vertices.uvs() != null) {
            mShader.glTexCoordPointer(2, GLES20.GL_FLOAT, false, 0, vertices.uvs().buffer());
        }
        if (vertices.colors() != null) {
            mShader.glColorPointer(4, GLES20.GL_FLOAT, false, 0, vertices.colors().buffer());
        }
        // Engine uniforms are set first and onBindShader after, so an override can replace them
        // just before the draw.
        mShader.onShaderBind(this);
        onBindShader();
        // Indices and points are read from client memory on every draw, so edits to points or
        // faces show on the next frame without any upload.
        GLES20.glDrawElements(renderType, indexCount(), GLES20.GL_UNSIGNED_SHORT, faces.buffer());
        mShader.glDisableVertexPointer();
        mShader.glDisableCoordPointer();
        mShader.glDisableColorPointer();
        // Depth test and culling are switched off unconditionally, so the next object starts with
        // both off.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
    }

    /** Prepares the textures the object draws with before a frame. */
    public void prepare(RenderContext context) {
        // Runs before a frame; a BaseScene follows it with its children.
        for (Texture t : new Texture[]{texture, texture1}) {
            if (t != null) {
                prepareTexture(context, t);
            }
        }
    }

    /** Takes the textures off and drops the faces, so nothing is drawn any more. */
    public void destroy() {
        cleanTexture();
        faces.clear();
    }
}
