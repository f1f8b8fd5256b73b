/*
 * Smooths a value toward a target: each step moves it by a fixed fraction, the speed, of the
 * remaining gap. The first target sets a baseline offset, later targets are taken relative to it,
 * and an optional limit range clamps the relative target by sliding that baseline.
 */
package com.elbelix.animation;

import android.text.TextUtils;

import theme_engine.model.ModelNode;
import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.PathDataParser;

public class SpeedInterpolator implements PathDataParser {
    private boolean first = true;
    private float limitLow;
    private boolean limitRange = false;
    private float limitUp;
    private float offset;
    private float speed = 1.0f;
    private float target;
    private float value;

    public static SpeedInterpolator applyAttributes(SpeedInterpolator si, ModelNode model) {
        String speedStr = model.getAttrs().get("speed");
        if (!TextUtils.isEmpty(speedStr)) {
            si.setSpeed(Float.parseFloat(speedStr));
        }
        String limitRangeStr = model.getAttrs().get("limitRange");
        if (!TextUtils.isEmpty(limitRangeStr)) {
            String[] split = limitRangeStr.split(",");
            // Expects "low,up"; text without a comma makes split[1] throw
            // ArrayIndexOutOfBoundsException.
            si.setLimitRange(Float.parseFloat(split[0]), Float.parseFloat(split[1]));
        }
        return si;
    }

    // Picks the equivalent angle (shifted by a full turn) that lies closer to the offset
    public void setTargetRotation(float targetValue) {
        if (!this.first && targetValue != 0.0f) {
            float revert = targetValue < 0.0f ? 360.0f + targetValue : targetValue - 360.0f;
            // Example: offset 10 and target 350 give revert -10, which is 20 away instead of 340,
            // so -10 is used.
            if (Math.abs(revert - this.offset) < Math.abs(targetValue - this.offset)) {
                targetValue = revert;
            }
        }
        setTargetValue(targetValue);
    }

    @Override
    public ParameterObject execute(String method, ParameterObject... args) {
        if ("getValue".equals(method)) {
            return new ParameterObject(getValue());
        }
        if ("setTargetValue".equals(method)) {
            setTargetValue(args[0].mFValue);
        } else if ("step".equals(method)) {
            step();
        } else if ("setSpeed".equals(method)) {
            setSpeed(args[0].mFValue);
        } else if ("setLimitRange".equals(method)) {
            setLimitRange(args[0].mFValue, args[1].mFValue);
        } else if ("setTargetValueRotation".equals(method)) {
            setTargetRotation(args[0].mFValue);
        }
        return null;
    }

    public void step() {
        // With speed 0.5, value 0 and target 10, the value goes to 5, then 7.5; speed 1 reaches
        // the target in one step.
        this.value += (this.target - this.value) * this.speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setLimitRange(float low, float up) {
        this.limitLow = low;
        this.limitUp = up;
        this.limitRange = true;
    }

    public float getValue() {
        return this.value;
    }

    // The first value only sets the offset; later values set the target relative to it
    public void setTargetValue(float targetValue) {
        float limit;
        if (!this.first) {
            this.target = targetValue - this.offset;
            if (this.limitRange) {
                if (this.target < this.limitLow) {
                    limit = this.limitLow;
                } else if (this.target > this.limitUp) {
                    limit = this.limitUp;
                } else {
                    // Inside the range the offset is kept as it is.
                    return;
                }
                this.target = limit;
                // Moves the offset so the clamped target still matches the input: offset 0, range
                // -10 to 10 and input 15 give target 10 and a new offset of 5.
                targetValue -= this.target;
            } else {
                // Without a limit range the offset stays fixed after the first call.
                return;
            }
        }
        this.first = false;
        this.offset = targetValue;
    }
}
