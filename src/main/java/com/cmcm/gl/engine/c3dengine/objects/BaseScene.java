/*
 * Groups HitTarget children under one node. addChild links each child's parent so that
 * invalidate() can climb the tree. dispatchChildren draws the children inside this node's pushed
 * matrix, so they inherit its transform, and prepare, hit testing and destroy recurse over the
 * same list. A scene can also swap in its own GL program and feed it a light position.
 */
package com.cmcm.gl.engine.c3dengine.objects;

import android.opengl.GLES20;

import com.cmcm.gl.engine.math.Vector3;

import java.util.ArrayList;

/**
 * A scene node: a HitTarget that holds children, draws them after itself inside its own model
 * matrix, prepares and destroys them with itself, and hit-tests them first. The constructors call
 * no overridable method.
 */
public class BaseScene extends HitTarget {
    private final ArrayList<HitTarget> children = new ArrayList<>();
    private final Vector3 lightPosition = new Vector3();
    private int customShader;

    public BaseScene() {
        this(0, 0);
    }

    public BaseScene(int maxVertices, int maxFaces) {
        // Turns uvs and colours on and normals off.
        this(maxVertices, maxFaces, true, false, true);
    }

    public BaseScene(int maxVertices, int maxFaces, boolean useUvs, boolean useNormals, boolean useColors) {
        super(maxVertices, maxFaces, useUvs, useNormals, useColors);
    }

    public ArrayList<HitTarget> children() {
        return children;
    }

    public void addChild(HitTarget child) {
        children.add(child);
        // Setting the parent lets the child's invalidate() reach this scene.
        child.parent = this;
    }

    public int numChildren() {
        return children.size();
    }

    public HitTarget getChildAt(int index) {
        return children.get(index);
    }

    @Override
    protected void dispatchChildren() {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).dispatchDraw();
        }
    }

    @Override
    public void prepare(RenderContext context) {
        super.prepare(context);
        for (int i = 0; i < children.size(); i++) {
            children.get(i).prepare(context);
        }
    }

    /** The last child hit, searched from the last added, else this scene itself when hit. */
    @Override
    public HitTarget getHittingTarget(float x, float y, boolean includeHidden) {
        if (!visible() && !includeHidden) {
            return null;
        }
        // Searched from the end because later children draw later, on top of earlier ones.
        for (int i = children.size() - 1; i >= 0; i--) {
            HitTarget target = children.get(i).getHittingTarget(x, y, includeHidden);
            if (target != null) {
                return target;
            }
        }
        return super.getHittingTarget(x, y, includeHidden);
    }

    @Override
    public void destroy() {
        // Children are destroyed before the list is cleared; then this scene's own textures and
        // faces follow.
        for (int i = 0; i < children.size(); i++) {
            children.get(i).destroy();
        }
        children.clear();
        super.destroy();
    }

    /** Where the light stands for a custom shader's u_LightPosition. */
    public void setLightPosition(float x, float y, float z) {
        lightPosition.set(x, y, z);
    }

    /** A GL program that draws this scene in place of the engine's; 0 for none. */
    public void setCustomShader(int program) {
        customShader = program;
    }

    @Override
    public void onBindShader() {
        // HitTarget.draw calls this after the engine shader's own setup and just before
        // glDrawElements, so the custom program is the one in use for this scene's faces. The
        // uniform location is looked up on every draw.
        if (customShader != 0) {
            GLES20.glUseProgram(customShader);
            GLES20.glUniform3f(GLES20.glGetUniformLocation(customShader, "u_LightPosition"),
                    lightPosition.x, lightPosition.y, lightPosition.z);
        }
    }
}
