/*
 * Keeps a fixed array of transforms, one slot per quad, filled lazily by getState. Callers change
 * transforms between frames. draw() then rewrites every vertex from them, pushes the point and
 * texture buffers and draws all quads as one indexed batch. Slots never asked for are drawn as
 * collapsed quads, so the index count stays constant however many quads are shown.
 */
package com.cmcm.gl.engine.c3dengine.particles;

import com.cmcm.gl.engine.c3dengine.objects.BaseScene;
import com.cmcm.gl.engine.c3dengine.utils.QuadHelper;
import com.cmcm.gl.engine.data.buffer.VertexData;
import com.cmcm.gl.engine.math.PaintState;
import com.cmcm.gl.engine.math.Vector3;

/**
 * A batch of capacity quads drawn in one call, each placed by its own SpriteTransform. Before each
 * draw the corners, texture corners and colour (premultiplied by alpha) of every transform are
 * written into the node's buffers; hidden or unused quads collapse to nothing.
 */
public class RenderNode extends BaseScene {
    protected final int capacity;
    private final SpriteTransform[] states;

    public RenderNode(int capacity, boolean dynamic) {
        // Four vertices and two triangles per quad, so a capacity of 100 reserves 400 vertices and
        // 200 faces.
        super(capacity * 4, capacity * 2, true, false, true);
        this.capacity = capacity;
        this.states = new SpriteTransform[capacity];
        for (int i = 0; i < capacity; i++) {
            // Vertex order inside a quad matches draw(): 0 is bottom-right, 1 bottom-left, 2
            // top-right and 3 top-left. Passing 0, 1, 3, 2 walks the outline, so quad 1 gets the
            // faces (4,5,7) and (4,7,6).
            QuadHelper.addQuad(this, i * 4, i * 4 + 1, i * 4 + 3, i * 4 + 2);
        }
    }

    /** The transform of quad index, made by createTransform the first time it is asked for. */
    public SpriteTransform getState(int index) {
        // The index must be below capacity, or the array access throws.
        if (states[index] == null) {
            states[index] = createTransform();
        }
        return states[index];
    }

    public SpriteTransform createTransform() {
        return new SpriteTransform();
    }

    /** Hides every quad. */
    public void reset() {
        for (SpriteTransform state : states) {
            if (state != null) {
                state.setVisible(false);
            }
        }
    }

    /** The number of face indices drawn: all quads, two triangles each. */
    public int getFaceBufferLimit() {
        return capacity * 2 * 3;
    }

    @Override
    protected int indexCount() {
        // Both terms are capacity * 6 unless a subclass lowers getFaceBufferLimit, which then caps
        // the number of indices drawn.
        return Math.min(getFaceBufferLimit(), capacity * 6);
    }

    @Override
    public void draw() {
        VertexData data = vertices();
        for (int i = 0; i < capacity; i++) {
            SpriteTransform state = states[i];
            boolean shown = state != null && state.isVisible();
            // Hidden and never-created quads get all four corners at the origin, so their
            // triangles have no area; their texture and colour entries keep their old values.
            Vector3[] corners = shown
                    ? new Vector3[]{state.bottomRight, state.bottomLeft, state.topRight, state.topLeft}
                    : new Vector3[]{ZERO, ZERO, ZERO, ZERO};
            for (int c = 0; c < 4; c++) {
                data.points().set(i * 4 + c, corners[c]);
            }
            if (shown) {
                data.uvs().set(i * 4, state.getInsetPoint().x, state.getInsetPoint().y);
                data.uvs().set(i * 4 + 1, state.getPaddingPoint().x, state.getPaddingPoint().y);
                data.uvs().set(i * 4 + 2, state.getOffsetPoint().x, state.getOffsetPoint().y);
                data.uvs().set(i * 4 + 3, state.getMarginPoint().x, state.getMarginPoint().y);
                PaintState color = state.getColor();
                // Alpha 0..255 becomes 0..1 and multiplies the colour's own alpha. With alpha
                // 127.5 and a colour alpha of 1, a is 0.5 and every channel is halved
                // (premultiplied).
                float a = state.getAlpha() / 255f * color.a;
                for (int c = 0; c < 4; c++) {
                    data.colors().set(i * 4 + c, color.r * a, color.g * a, color.b * a, a);
                }
            }
        }
        updatePointsVBO();
        updateUvsVBO();
        super.draw();
    }

    private static final Vector3 ZERO = new Vector3();

    /**
     * A value that starts at start and spreads by up to speed: relative spreads to both sides,
     * start ± speed, absolute only upward, start to start + speed. Each nextValue draws anew.
     */
    public static class Track {
        private float start;
        private float speed;
        private boolean relative;

        public void setStart(float start) {
            this.start = start;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public void setRelative(boolean relative) {
            this.relative = relative;
        }

        public float nextValue() {
            // Math.random is in [0, 1). With start 10 and speed 4, a relative track yields 6 up to
            // just below 14 and an absolute one 10 up to just below 14. While the fields are unset
            // it yields 0.
            float random = (float) Math.random();
            return relative ? start + (random * 2 - 1) * speed : start + random * speed;
        }
    }
}
