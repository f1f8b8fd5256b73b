/*
 * Renders a sphere drawn in two texture passes, a light-ray model and two light tails, driven by
 * touch drags, scroller progress, device tilt and a pulse started by a stage. Stage and lifecycle
 * listeners store the current angles when a drag or a scroll begins. The update callbacks then add
 * the finger travel or the progress change to those stored angles, at 360 degrees per unit; with
 * neither active, the ball keeps turning slowly and its second angle relaxes to zero. A tilt
 * listener sets the target of a shared easer; renderFrame advances that easer, and the ball and
 * the ray both add its value to one rotation axis. Entering the pulse stage grows the ball and the
 * ray and fades the ray in over 40 frames; leaving it eases them back.
 */
package com.dalravik.scene.engine.themes.light;

import com.dalravik.scene.SceneManager;
import com.dalravik.scene.ThemeScene;
import com.elbelix.animation.Easer;
import com.dalravik.scene.engine.base.BaseThemeScene;
import com.engine.sprite.BaseSprite;
import com.engine.sprite.LightStrip;
import com.engine.sprite.Model3D;
import com.engine.sprite.ShadedModel;

public class SpinningLightScene extends BaseThemeScene {

    /**
     * 灯光竖直旋转的角度。
     */
    private float             angle;

    /**
     * Counts the frames of the current pulse, from 0 up to 40, and then stays at 40; each entry to
     * the pulse stage resets it.
     */
    private int               fadeStep     = 0;

    /**
     * True between enter and exit of the pulse stage; it selects the grow branch or the relax
     * branch of renderFrame.
     */
    private boolean           flashing     = false;

    /**
     * Scroller progress stored when a drag stage or a lifecycle starts; the sensor branch measures
     * the change in progress from this value.
     */
    private float             startProgress;

    private LightStrip        tailA;
    private LightStrip        tailB;
    private ShadedModel       outerBall;

    /**
     * 记录上一次手指滑动时的角度。
     */
    private float             lastAngle;

    /**
     * Holds rayAngle as it was at the start of a ray drag; horizontal finger travel is added to
     * it.
     */
    private float             baseOffset;

    private Model3D           lightRay;

    private float             baseAngle;

    /**
     * Holds baseAngle as it was at the start of a drag or lifecycle; vertical drag travel is added
     * to it.
     */
    private float             prevBase;

    /**
     * Holds rayYaw as it was at the start of a ray drag; vertical finger travel is added to it.
     */
    private float             offsetAngle;

    /**
     * Shared tilt easer, created in initScene after the sprites; every update adds its value to
     * the ball and ray rotations.
     */
    private Easer             motionEaser;

    private float             rayAngle;

    private float             rayYaw;

    private boolean           rayMoving;

    /**
     * Set between lifecycle start and stop; it is checked only when no drag is active.
     */
    private boolean           sensorMoving;
    private boolean           spinning     = false;

    public SpinningLightScene(ThemeScene scene) {
        super(scene);
        initScene();
    }

    private void buildOuterBall() {
        outerBall = new ShadedModel(theme, 336f, 20, 20);
        SceneManager.Stage dragStage = new SceneManager.Stage() {

            @Override
            public void enter() {
                startProgress = theme.getScroller().getProgress();
                prevBase = baseAngle;
                lastAngle = angle;
                spinning = true;
            }

            @Override
            public void exit() {
                spinning = false;
            }
        };
        theme.getEventManager().addStage(dragStage);

        SceneManager.Lifecycle lifecycle = new SceneManager.Lifecycle() {

            @Override
            public void start() {
                sensorMoving = true;
                startProgress = theme.getScroller().getProgress();
                prevBase = baseAngle;
                lastAngle = angle;
            }

            @Override
            public void stop() {
                sensorMoving = false;
            }
        };
        theme.getEventManager().addLifecycle(lifecycle);

        // 外球各方向角度设置
        BaseSprite.UpdateCallback callback = new BaseSprite.UpdateCallback() {

            @Override
            public void onUpdate() {
                outerBall.getRotation().יʿ = baseAngle + motionEaser.getValue();
                outerBall.getRotation().ﹶˊ = angle;

                if (spinning) {
                    float dx = theme.getScreen().getTouchX() - theme.getScreen().getDownX();
                    float dy = theme.getScreen().getTouchY() - theme.getScreen().getDownY();

                    dx = dx / theme.getScreen().getWidth();
                    dy = dy / theme.getScreen().getHeight();

                    // Example: a drag across a quarter of the screen width adds 90 degrees to the
                    // angle held at drag start; vertical travel turns baseAngle the same way,
                    // measured against screen height.
                    angle = lastAngle + dx * 360f;
                    baseAngle = prevBase + dy * 360f;
                } else if (sensorMoving) {
                    float diff = (theme.getScroller().getProgress() - startProgress);
                    // A progress change of 1 from startProgress turns the ball 360 degrees.
                    angle = lastAngle + diff * 360f;
                } else {
                    // Idle: keep spinning by 0.3 degrees per update and move baseAngle 20% of the
                    // way to zero each update, so 100 becomes 80, then 64.
                    angle += 0.3f;
                    baseAngle += (0 - baseAngle) * 0.2f;
                }
            }
        };
        outerBall.setUpdateCallback(callback);

        // 外球绘制
        BaseSprite.DrawCallback draw = new BaseSprite.DrawCallback() {

            @Override
            public void onDraw() {
                // The same mesh is drawn twice, first with the inner texture in blend mode 1 and
                // then with the outer texture in blend mode 0 on top; both settings are reset
                // before each pass because the two passes share one sprite.
                outerBall.setBlendMode(1);
                outerBall.setTexture("inner_texture");
                outerBall.draw();

                outerBall.setBlendMode(0);
                outerBall.setTexture("outer_ball_texture");
                outerBall.draw();
            }
        };
        outerBall.setDrawCallback(draw);
        addSprite(outerBall);
    }

    private void buildLightRay() {
        lightRay = new Model3D(theme, "model_light_ray");
        lightRay.setTexture("light_ray_texture");
        lightRay.setBaseScale(3.5f);
        // Starts invisible; only the pulse branch of renderFrame raises its alpha.
        lightRay.setAlpha(0f);

        BaseSprite.UpdateCallback callback = new BaseSprite.UpdateCallback() {

            @Override
            public void onUpdate() {
                lightRay.getRotation().יʿ = rayYaw + motionEaser.getValue();
                lightRay.getRotation().ﹶˊ = rayAngle;

                // 拖动时才根据手指位移更新光线角度
                if (rayMoving) {
                    float dx = theme.getScreen().getTouchX() - theme.getScreen().getDownX();
                    float dy = theme.getScreen().getTouchY() - theme.getScreen().getDownY();

                    dx /= theme.getScreen().getWidth();
                    dy /= theme.getScreen().getHeight();

                    // Same mapping as the ball but with the axes swapped: vertical travel turns
                    // rayYaw and horizontal travel turns rayAngle.
                    rayYaw = offsetAngle + dy * 360f;
                    rayAngle = baseOffset + dx * 360f;
                }
            }
        };
        lightRay.setUpdateCallback(callback);

        SceneManager.Stage rayController = new SceneManager.Stage() {

            @Override
            public void enter() {
                rayMoving = true;
                offsetAngle = rayYaw;
                baseOffset = rayAngle;
            }

            @Override
            public void exit() {
                rayMoving = false;
            }
        };
        theme.getEventManager().addStage(rayController);

        addSprite(lightRay);
    }

    private void buildLightTails() {
        // Both tails share the texture and the length argument; they differ only in tail length
        // and width.
        tailA = new LightStrip(theme, com.cmcm.gl.engine.c3dengine.ufe76u2ca.u5d9u2bf_2.יʿ(460f), "light_tail_texture");
        tailA.setTailLength(4.8f);
        tailA.setTailWidth(0.8f);
        addSprite(tailA);

        tailB = new LightStrip(theme, com.cmcm.gl.engine.c3dengine.ufe76u2ca.u5d9u2bf_2.יʿ(460f), "light_tail_texture");
        tailB.setTailLength(3.2f);
        tailB.setTailWidth(0.53f);
        addSprite(tailB);
    }

    public void initScene() {
        buildOuterBall();
        buildLightRay();
        buildLightTails();

        motionEaser = new Easer();
        motionEaser.setFactor(0.175f);

        // 环绕光效
        SceneManager.Stage lightCircle = new SceneManager.Stage() {
            @Override
            public void enter() {
                flashing = true;
                fadeStep = 0;
            }

            @Override
            public void exit() {
                flashing = false;
            }
        };
        theme.getEventManager().addStage(lightCircle);

        // 根据重力传感器数值设置倾斜的目标角度
        SceneManager.Transformable tiltTransform = new SceneManager.Transformable() {

            @Override
            public void applyTransform(float[] values) {
                if (values == null) {
                    return;
                }

                float pitch = values[1];
                float roll = values[2];

                if (pitch < 0) {
                    pitch = 0;
                }

                if (roll < 0) {
                    if (pitch < 9.0f) {
                        pitch = 9.0f;
                    }
                }

                float to;
                // Same tilt mapping as the dock scene's listener: a pitch of 9.78 gives 0 in both
                // branches, and negative roll raises pitch to at least 9.
                if (roll > 0) {
                    to = (9.78f - pitch) * 90f / 10.0f;
                } else {
                    to = (pitch - 9.78f) * 90f / 10.0f;
                }
                motionEaser.setTarget(to);
            }
        };
        theme.getEventManager().addLayered(tiltTransform, 9);
    }

    @Override
    public void renderFrame(int width, int height, float opacity) {
        // Sizes here are set against a 1032-pixel width, unlike the dock scene's 1080.
        float scaling = width / 1032f;

        // The tilt easer is advanced here, once per frame; the update callbacks only read its
        // value.
        motionEaser.update();

        outerBall.setScaleUnit(scaling);
        lightRay.setScaleUnit(scaling);

        int total = 40;
        final float factor = 0.3f;
        if (flashing) {
            float step = 1f;
            // While fadeStep is below 40, the step is the curve value at fadeStep / 40 and the
            // counter advances; once the counter reaches 40 the step stays at 1. The scale
            // therefore rises to at most 1 + 0.3 = 1.3 and the ray alpha to 255.
            if (fadeStep == total) {
                step = 1.0f;
            } else {
                float v = fadeStep / (float) total;
                step = com.cmcm.gl.engine.c3dengine.u640ufe73.u5d9u2bf_2.ˏʻ.יʿ(v);
                fadeStep++;
            }

            float scale = 1 + factor * step;
            outerBall.getScale().יʿ(scale, scale, scale);
            lightRay.getScale().יʿ(scale, scale, scale);
            lightRay.setAlpha(step * 255f);
        } else {
            // Relax: the value read from getScale() moves 20% of the way toward 1 each frame (1.3,
            // then 1.24, then 1.192) and snaps to 1 within 0.005; the ray alpha falls 255, 204,
            // 163.2 and snaps to 0 below 0.5.
            float value = outerBall.getScale().יʿ;
            value = value + (1 - value) * 0.2f;
            if (Math.abs(1 - value) < 0.005) {
                value = 1;
            }
            outerBall.getScale().יʿ(value, value, value);
            lightRay.getScale().יʿ(value, value, value);

            float alpha = lightRay.getAlpha();
            alpha = alpha + (0 - alpha) * 0.2f;
            if (Math.abs(0 - alpha) < 0.5) {
                alpha = 0;
            }
            lightRay.setAlpha(alpha);
        }

        // The additive tail pass uses opacity*100, while the normal pass below uses 255*opacity.
        float percent = opacity * 100f;
        // The tails are drawn twice: first in blend mode 1 before the ball and ray, then again in
        // blend mode 0 after them.
        tailA.setBlendMode(1);
        tailA.setAlpha(percent);
        tailA.dispatchDraw();

        tailB.setBlendMode(1);
        tailB.setAlpha(percent);
        tailB.dispatchDraw();

        outerBall.dispatchDraw();
        outerBall.setAlpha(255 * opacity);

        lightRay.dispatchDraw();

        tailA.setBlendMode(0);
        tailA.setAlpha(255 * opacity);
        tailA.dispatchDraw();
        // Each tail's advance is called once per frame, after its last draw.
        tailA.advance();

        tailB.setBlendMode(0);
        tailB.setAlpha(255 * opacity);
        tailB.dispatchDraw();
        tailB.advance();
    }
}
