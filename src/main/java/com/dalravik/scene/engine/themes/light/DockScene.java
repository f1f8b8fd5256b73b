/*
 * Builds a dock scene in which a wall, a dock and a turning bottom plate hang in one sprite group,
 * next to a light background that spins on its own. The group turns with page scrolling, icon
 * drags and device tilt. Its update callback eases one rotation axis toward the page offset plus a
 * drag offset, and eases a second axis toward an angle set by the tilt listener. A stage listener
 * stores the drag offset when a stage is entered, and while an icon is dragged, render turns the
 * finger travel into a new offset. Render then rescales every sprite against a 1080-pixel
 * reference width and draws the group before the background.
 */
package com.dalravik.scene.engine.themes.light;

import com.dalravik.scene.SceneManager;
import com.dalravik.scene.ThemeScene;
import com.elbelix.animation.AngleUtils;
import com.elbelix.animation.Easer;
import com.dalravik.scene.engine.theme.Scene;
import com.engine.sprite.BaseSprite;
import com.engine.sprite.ImageSprite;
import com.engine.sprite.Model3D;
import com.engine.sprite.SpriteGroup;
import com.cmcm.gl.engine.u640u2bf.u1d4eu2c6;

public class DockScene extends Scene {
    private ImageSprite lightBg;

    /**
     * Extra rotation in degrees that comes from dragging; render changes it only while an icon
     * drag is in progress, so between drags it keeps its last value.
     */
    private float       spinOffset = 0;

    /**
     * 旋转环转动的引导器。
     */
    private Easer       spinEaser;
    /**
     * Eases the group's second rotation axis toward the tilt angle that the sensor listener in
     * registerSensor supplies.
     */
    private Easer       rayEaser;
    private Model3D     wallModel;
    private Model3D     dockModel;
    private ImageSprite dockBottom;
    private SpriteGroup sensorRig;
    /**
     * Holds spinOffset as it was when the last stage was entered; each drag adds to it, so a new
     * drag carries on from where the previous one ended.
     */
    private float       baseAngle;

    public DockScene(ThemeScene theme) {
        super(theme);
        buildScene();
    }

    private void buildScene() {
        spinEaser = new Easer();
        spinEaser.setFactor(0.175f);
        rayEaser = new Easer();
        rayEaser.setFactor(0.175f);

        sensorRig = new SpriteGroup(theme);

        BaseSprite.UpdateCallback update = new BaseSprite.UpdateCallback() {

            @Override
            public void onUpdate() {
                float prev = spinEaser.getValue();
                // One page of scrolling is one full turn, plus the drag offset;
                // AngleUtils.nearestAngle adjusts that sum against the current eased value before
                // it becomes the easer's target.
                float target = AngleUtils.nearestAngle(prev, DockScene.this.getPageOffset() * 360f + spinOffset);
                spinEaser.setTarget(target);
                spinEaser.update();
                sensorRig.getRotation().ﹶˊ = spinEaser.getValue();

                // This callback only advances rayEaser; the sensor listener sets its target.
                rayEaser.update();
                sensorRig.getRotation().יʿ = rayEaser.getValue();
            }
        };
        sensorRig.setUpdateCallback(update);
        addSprite(sensorRig);

        dockBottom = new ImageSprite(theme, 1000f, 1000f);
        dockBottom.setTexture("dock_bottom_texture");
        dockBottom.getRotation().יʿ = -90;
        dockBottom.setBaseScale(1f);

        final ImageSprite bottom = dockBottom;
        bottom.setUpdateCallback(new BaseSprite.UpdateCallback() {

            private float spin   = 0;
            // Computed once, when the callback is created; each update rebuilds the position from
            // the screen origin, so the plate follows any change of origin.
            private float offset = theme.getScreen().toPixels(250f);

            @Override
            public void onUpdate() {
                bottom.getPosition().ﹶˊ = theme.getScreen().getOriginY() + offset;
                bottom.getRotation().ˎˎ = spin;
                // The angle is applied before it is decremented, so the first update uses 0 and
                // each later update turns the plate 0.3 degrees further.
                spin -= 0.3f;
            }
        });

        sensorRig.addChild(bottom);
        addSprite(bottom);

        wallModel = new Model3D(theme, "model_wall");
        wallModel.setTexture("wall_texture");
        wallModel.setBaseScale(5f);
        wallModel.getPosition().ﹶˊ = -com.cmcm.gl.engine.c3dengine.ufe76u2ca.u5d9u2bf_2.יʿ(200f);
        wallModel.setBlendMode(1);
        sensorRig.addChild(wallModel);
        addSprite(wallModel);

        dockModel = new Model3D(theme, "model_dock");
        dockModel.setTexture("dock_texture");
        dockModel.setBaseScale(3f);
        dockModel.setDepthTestEnabled(true);

        final Model3D dock = dockModel;
        dock.setUpdateCallback(new BaseSprite.UpdateCallback() {

            // Follows the same origin-relative placement as the bottom plate, with a larger offset
            // that is also computed only once.
            private float offset = theme.getScreen().toPixels(310f);

            @Override
            public void onUpdate() {
                dock.getPosition().ﹶˊ = theme.getScreen().getOriginY() + offset;
            }
        });

        sensorRig.addChild(dockModel);
        addSprite(dockModel);

        lightBg = new ImageSprite(theme, 1100f, 1100f);
        lightBg.setTexture("light_bg_texture");
        lightBg.setBaseScale(1.0f);
        lightBg.setAlpha(200f);
        lightBg.setUpdateCallback(new BaseSprite.UpdateCallback() {

            @Override
            public void onUpdate() {
                u1d4eu2c6 rotation = lightBg.getRotation();
                rotation.ˎˎ += 0.2;
            }
        });
        addSprite(lightBg);

        registerSensor();
    }

    /**
     * Registers two listeners: a stage listener that records the drag base angle, and a tilt
     * listener on layer 9 that feeds rayEaser.
     */
    public void registerSensor() {
        stageListener = new SceneManager.Stage() {

            @Override
            public void enter() {
                baseAngle = spinOffset;
            }

            @Override
            public void exit() {
            }
        };
        theme.getEventManager().addStage(stageListener);

        // 根据重力传感器数值设置倾斜的目标角度
        sensorListener = new SceneManager.Transformable() {

            @Override
            public void applyTransform(float[] values) {
                if (values == null) {
                    return;
                }

                float pitch = values[1];
                float roll = values[2];

                // Example: pitch 4.78 with positive roll gives (9.78 - 4.78) * 90 / 10 = 45. With
                // negative roll, pitch is first raised to 9, giving (9 - 9.78) * 9 = -7.02. A roll
                // of exactly zero takes the second formula.
                if (pitch < 0) {
                    pitch = 0;
                }

                if (roll < 0) {
                    if (pitch < 9.0f) {
                        pitch = 9.0f;
                    }
                }

                float to;
                if (roll > 0) {
                    to = (9.78f - pitch) * 90f / 10.0f;
                } else {
                    to = (pitch - 9.78f) * 90f / 10.0f;
                }
                rayEaser.setTarget(to);
            }
        };
        theme.getEventManager().addLayered(sensorListener, 9);
    }

    @Override
    public void render(int width, int height) {
        if (theme.getEventManager().isIconDragging()) {
            // Horizontal finger travel, as a fraction of screen width, maps to degrees: dragging
            // across half the width adds 180 to baseAngle.
            float dx = theme.getScreen().getTouchX() - theme.getScreen().getDownX();
            dx = dx / theme.getScreen().getWidth();
            spinOffset = baseAngle + dx * 360f;
        }

        // Sizes are set for a 1080-pixel-wide screen; a width of 720 gives a scale unit of about
        // 0.667.
        float scaling = width / 1080f;
        dockModel.setScaleUnit(scaling);
        dockBottom.setScaleUnit(scaling);
        wallModel.setScaleUnit(scaling);
        lightBg.setScaleUnit(scaling);

        // The sprite group is drawn before the light background.
        sensorRig.dispatchDraw();
        lightBg.dispatchDraw();
    }
}
