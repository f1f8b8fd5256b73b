/*
 * Holds a tween's settings and the values it interpolates. Once the animator is built, Tweener.to
 * calls start to record the target's alpha and scale. It then calls update each frame with the
 * eased progress, and onComplete at the end. Subclasses override onUpdate and onComplete; only
 * HitTarget targets have their alpha and scale changed.
 */
package com.cmcm.gl.engine.c3dengine.tween;

import android.animation.ValueAnimator;

import com.cmcm.gl.engine.c3dengine.objects.HitTarget;
import com.cmcm.gl.engine.c3dengine.tween.core.TweenChild;
import com.cmcm.gl.engine.c3dengine.tween.target.TweenTarget;

/**
 * One run of Tweener.to: after its delay, onUpdate gets the eased progress 0..1 each frame, and
 * onComplete runs at the end. Values set with setAlpha (0..255) and setScaleX/Y/Z are reached at
 * the end from where an object target (HitTarget) stood at the start.
 */
public class Tween implements TweenChild {
    Ease ease = Ease.LINEAR;
    int delay;
    ValueAnimator animator;
    /**
     * NaN marks a value that was never set, so update leaves it alone.
     */
    private float alpha = Float.NaN;
    private final float[] scale = {Float.NaN, Float.NaN, Float.NaN};
    private float startAlpha;
    private final float[] startScale = new float[3];

    public void onUpdate(float progress) {
    }

    public void onComplete() {
    }

    public void setEase(Ease ease) {
        this.ease = ease;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setAlpha(int alpha) {
        // Stored as a fraction: 255 becomes 1 and 128 about 0.5.
        this.alpha = alpha / 255f;
    }

    public void setScaleX(float scaleX) {
        scale[0] = scaleX;
    }

    public void setScaleY(float scaleY) {
        scale[1] = scaleY;
    }

    public void setScaleZ(float scaleZ) {
        scale[2] = scaleZ;
    }

    void start(TweenTarget target) {
        if (target instanceof HitTarget) {
            HitTarget object = (HitTarget) target;
            startAlpha = object.alpha();
            startScale[0] = object.scale().x;
            startScale[1] = object.scale().y;
            startScale[2] = object.scale().z;
        }
    }

    void update(TweenTarget target, float progress) {
        if (target instanceof HitTarget) {
            HitTarget object = (HitTarget) target;
            if (!Float.isNaN(alpha)) {
                object.alpha(startAlpha + (alpha - startAlpha) * progress);
            }
            // Moves linearly from the start value to the goal by the eased progress: a start scale
            // of 1 and a goal of 2 at progress 0.5 give 1.5. Axes that were never set keep the
            // object's current value.
            float x = Float.isNaN(scale[0]) ? object.scale().x : startScale[0] + (scale[0] - startScale[0]) * progress;
            float y = Float.isNaN(scale[1]) ? object.scale().y : startScale[1] + (scale[1] - startScale[1]) * progress;
            float z = Float.isNaN(scale[2]) ? object.scale().z : startScale[2] + (scale[2] - startScale[2]) * progress;
            object.scale().set(x, y, z);
        }
        // Called for every target, after any HitTarget changes.
        onUpdate(progress);
    }
}
