/*
 * update must run once per frame; the default factor of 1 jumps straight to the target.
 */
package com.elbelix.animation;

/**
 * A value that covers the fraction factor of its remaining distance to the target on each update.
 */
public class Easer {
    private float factor = 1f;
    private float target;
    private float value;

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setTarget(float target) {
        this.target = target;
    }

    public void update() {
        // With value 0, target 10 and factor 0.5, updates give 5, 7.5, 8.75. For factors between 0
        // and 1 the target is never exactly reached.
        value += (target - value) * factor;
    }

    public float getValue() {
        return value;
    }
}
