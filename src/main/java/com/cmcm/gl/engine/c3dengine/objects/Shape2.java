/*
 * Builds a flat grid mesh. The constructor adds one quad per cell through QuadHelper, with room
 * for two faces each. build() fills every grid point's position, texture corner and colour, then
 * sets the bounding box. Width, height, resize and the vertical flip all rebuild the points from
 * the stored size and flip flag and ask for a redraw, so any earlier point moves are lost.
 */
package com.cmcm.gl.engine.c3dengine.objects;

import com.cmcm.gl.engine.c3dengine.tween.core.TweenChild;
import com.cmcm.gl.engine.c3dengine.tween.target.TweenTarget;
import com.cmcm.gl.engine.c3dengine.utils.QuadHelper;

/**
 * A textured rectangle centred on its origin, split into a grid of columns by rows cells. Its
 * points run row by row from the bottom, each row from right to left, so a single cell holds
 * right-bottom, left-bottom, right-top, left-top; v is 0 at the top.
 */
public class Shape2 extends BaseScene implements TweenTarget {
    private TweenChild tweenChild;
    private final int columns;
    private final int rows;
    private float shapeWidth;
    private float shapeHeight;
    private boolean flipped;

    public Shape2(float width, float height) {
        this(width, height, 1, 1);
    }

    public Shape2(float width, float height, int columns, int rows) {
        // A grid of columns by rows cells has (columns + 1) * (rows + 1) points. Example: 2 by 1
        // gives 6 points and 4 faces.
        super((columns + 1) * (rows + 1), columns * rows * 2);
        this.columns = columns;
        this.rows = rows;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                int origin = r * (columns + 1) + c;
                // The point index is row * (columns + 1) + column. In a 2 by 1 grid the first cell
                // uses points 0, 1, 4 and 3.
                QuadHelper.addQuad(this, origin, origin + 1, origin + columns + 2, origin + columns + 1);
            }
        }
        build(width, height);
    }

    private void build(float width, float height) {
        shapeWidth = width;
        shapeHeight = height;
        for (int r = 0; r <= rows; r++) {
            for (int c = 0; c <= columns; c++) {
                int index = r * (columns + 1) + c;
                // u falls from 1 at column 0, so x = (u - 0.5) * width puts column 0 at +width/2.
                // v is 1 on row 0, which lands at -height/2.
                float u = 1 - (float) c / columns;
                float v = 1 - (float) r / rows;
                points().set(index, (u - 0.5f) * width, (0.5f - v) * height, 0);
                vertices().uvs().set(index, u, flipped ? 1 - v : v);
                // Colours are always reset to opaque white, so per-point colour changes do not
                // survive a rebuild.
                vertices().colors().set(index, 1, 1, 1, 1);
            }
        }
        setAABB(-width / 2, -height / 2, 0, width / 2, height / 2, 0);
    }

    private void rebuild(float width, float height) {
        build(width, height);
        updatePointsVBO();
    }

    @Override
    public float width() {
        return shapeWidth;
    }

    /** Rebuilds the points at this width around the origin, dropping earlier point moves. */
    @Override
    public void width(float width) {
        rebuild(width, shapeHeight);
    }

    @Override
    public float height() {
        return shapeHeight;
    }

    @Override
    public void height(float height) {
        rebuild(shapeWidth, height);
    }

    /** Rebuilds the points at the new size; false when the size is unchanged. */
    public boolean resize(float width, float height) {
        // Exact float comparison; any other size rebuilds.
        if (width == shapeWidth && height == shapeHeight) {
            return false;
        }
        rebuild(width, height);
        return true;
    }

    /** Turns the texture upside down (v becomes 1 - v), as render-target textures need. */
    public void flipVerticalUV() {
        // Toggles, so two calls restore the original mapping.
        flipped = !flipped;
        rebuild(shapeWidth, shapeHeight);
    }

    @Override
    public TweenChild getTweenChild() {
        return tweenChild;
    }

    @Override
    public void setTweenChild(TweenChild child) {
        tweenChild = child;
    }
}
