/*
 * Turns keyboard touch events into scene coordinates for one configured effect element. It feeds
 * every event to an optional trail buffer, and it filters events by overlap mode, trigger and a
 * minimum move distance before calling onMove. Each frame, prepareFrame and drawWithBlend draw the
 * attached view, and the view's own drawing code can call applyUniforms to push config values, the
 * owner's fade clock and trail points into a UniformShader. The owner's fade progress is used both
 * as the shader time and as the trail's clock.
 */
package com.android.inputmethod.keyboard.glEffect.element;

import android.opengl.GLES20;
import android.view.MotionEvent;

import com.android.inputmethod.keyboard.glEffect.base.texparam.GlStateParser;
import com.android.inputmethod.keyboard.glEffect.u2ceu2ce.sprite.AnimatedSprite;
import com.android.inputmethod.keyboard.glEffect.trail.TrailBuffer;
import com.cmcm.gl.engine.batch.BatchPool;
import com.cmcm.gl.engine.batch.item.ShapeClipItem;
import com.cmcm.gl.engine.c3dengine.objects.HitTarget;
import com.cmcm.gl.engine.c3dengine.objects.Shape2;
import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;
import com.cmcm.gl.engine.c3dengine.util.GeometryUtil;
import com.cmcm.gl.engine.shader.program.ShaderProgram;

public class TouchHandler {
    private EffectContext owner;
    private HitTarget view;
    private EffectConfig config;
    private float downX, downY;
    private TrailBuffer trail;
    /**
     * markDirty clears this flag, and prepareFrame then reapplies the root effect on each frame
     * while the flag stays false.
     */
    private boolean prepared = true;

    public TouchHandler(EffectContext owner, EffectConfig config) {
        this.config = config;
        this.owner = owner;
        GlStateParser.parseWrap(config);
        GlStateParser.parseBlend(config);
    }

    /**
     * A down event only records the anchor. A move event passes only if minDistance is nonzero and
     * exceeded, and the anchor then jumps to the new point. For example, with minDistance 20 and a
     * down at (0,0), a move to (15,0) is dropped and a move to (25,0) fires. With minDistance 0,
     * every move is dropped.
     */
    private void handlePointer(float x, float y, int action) {
        if (action == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
        }

        if (getConfig().trigger.matches(action)) {
            if (action == MotionEvent.ACTION_MOVE) {
                if (getConfig().minDistance != 0
                        && (GeometryUtil.distance(downX, downY, x, y) > getConfig().minDistance)) {
                    downX = x;
                    downY = y;
                } else {
                    return;
                }
            }

            onMove(x, y);
        }

    }

    public void onAttached() {
    }

    public void onDetached() {
    }

    /**
     * This array is static, so all instances share it. It holds the alpha blend factors that were
     * active before this element overrides them.
     */
    private static int savedBlend[] = new int[2];

    public void drawWithBlend() {
        if (getConfig().blendValid) {
            // The current factors are read first so that the state can be put back after the draw,
            // and other draws are not left with this element's blend function.
            GLES20.glGetIntegerv(GLES20.GL_BLEND_SRC_ALPHA, savedBlend, 0);
            GLES20.glGetIntegerv(GLES20.GL_BLEND_DST_ALPHA, savedBlend, 1);

            GLES20.glBlendFunc(getConfig().blendSrc, getConfig().blendDst);
            view.dispatchDraw();
            GLES20.glBlendFunc(savedBlend[0], savedBlend[1]);
        } else {
            view.dispatchDraw();
        }
    }

    public HitTarget getView() {
        return view;
    }

    public void markDirty() {
        prepared = false;
    }

    public String getName() {
        return config.name;
    }

    public void onMove(float x, float y) {
    }

    public void onTouchEvent(MotionEvent event, boolean overlap) {
        float x = getConfig().startX;
        // Scene y points up and screen y points down, hence the negation. Example: startY 10 and
        // touch y 50 give -60.
        float y = -getConfig().startY;

        // If a flag is off, that axis stays fixed at the configured start position.
        if (getConfig().enabledFlags[0])
            x += event.getX();
        if (getConfig().enabledFlags[1])
            y -= event.getY();

        // The trail gets every event whatever the trigger mode, together with the view's offset.
        if (trail != null)
            trail.handleEvent(x, y, event.getAction(), -view.position().x, view.position().y + getOwner().getOffsetY(),
                    overlap);
        // mode 0: always, 2: only without overlap, 1: only with overlap
        if (getConfig().trigger.mode == 0) {
            handlePointer(x, y, event.getAction());
        } else if (getConfig().trigger.mode == 2) {
            if (!overlap)
                handlePointer(x, y, event.getAction());
        } else if (getConfig().trigger.mode == 1) {
            if (overlap)
                handlePointer(x, y, event.getAction());
        }
    }

    private static final float[] zeroPoint = new float[] {0, 0};

    /**
     * Only a UniformShader is handled, and each uniform is set only when the compiled shader
     * declares it.
     */
    public void applyUniforms(HitTarget shape) {

        ShaderProgram transform = shape.getCustomShader();

        if (transform != null && transform instanceof UniformShader) {
            UniformShader shaderProgram = (UniformShader) transform;

            if (shaderProgram.hasResolution()) {
                int w, h;
                // Resolution is set only for Shape2 or AnimatedSprite. Other shapes keep whatever
                // value the uniform already held.
                if (shape instanceof Shape2) {
                    Shape2 shape2 = (Shape2) shape;
                    w = (int) shape2.width();
                    h = (int) shape2.height();
                    shaderProgram.setResolution(w, h);
                } else if (shape instanceof AnimatedSprite) {
                    AnimatedSprite sprite = (AnimatedSprite) shape;
                    w = (int) sprite.width();
                    h = (int) sprite.height();
                    shaderProgram.setResolution(w, h);
                }
            }

            // The check is on colorsSource, but the uploaded values come from colors.
            if (shaderProgram.hasColors() && config.colorsSource != null) {
                shaderProgram.setColors(config.colors);
            }

            if (shaderProgram.hasTime()) {
                shaderProgram.setTime(getOwner().getFade().getProgress());
            }

            if (shaderProgram.hasFloatParams() && config.floatParams != null) {
                shaderProgram.setFloatParams(config.floatParams);
            }

            if (shaderProgram.hasTouches()) {

                // The trail is created lazily with capacity 5 and shares the owner's fade clock,
                // so it exists only after a shader with touches has been applied.
                if (trail == null) {
                    trail = new TrailBuffer(5, getOwner().getFade());
                }

                trail.refreshTime();

                if (config.trailLength != 0) {
                    if (trail.isFilled()) {
                        // Index 2 is the z of the first touch. It is lowered by the time since the
                        // last trail point, capped at trailLength. For example, progress 3.0, last
                        // time 2.5 and trailLength 1 give a reduction of 0.5.
                        float reduce = Math.min(getOwner().getFade().getProgress() - trail.getLastTime(),
                                config.trailLength);
                        trail.getPoints()[2] -= reduce;
                    }
                }

                // capacity counts vec3 entries, so the points array must hold at least three
                // floats per entry.
                shaderProgram.setTouches(trail.getCapacity(), trail.getPoints());

                if (shaderProgram.hasIntensities()) {
                    shaderProgram.setIntensities(trail.getFlags());
                }
            }

            if (shaderProgram.hasScale()) {
                shaderProgram.setScale(SceneConstants.DEFAULT_SCALE);
            }
        }
    }

    public void prepareFrame(BatchPool pool, ShapeClipItem clip) {

        // The view is prepared on every frame, whether or not the handler is marked dirty.
        view.prepare(pool);

        if (!prepared) {
            if (getOwner() != null) {
                if (getOwner().getRoot().getEffect() != null) {
                    getOwner().getRoot().getEffect().apply();
                }

            }
        }
    }

    public void onRelease() {
    }

    public EffectContext getOwner() {
        return owner;
    }

    public EffectConfig getConfig() {
        return config;
    }

    public void setView(HitTarget view) {
        this.view = view;
    }
}
