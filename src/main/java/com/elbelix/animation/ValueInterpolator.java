/*
 * A script-driven linear interpolation: SceneComponentFactory sets the ends from node attributes,
 * and scripts call getValue.
 */
package com.elbelix.animation;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.PathDataParser;

/**
 * A linear value between a start and an end value; script getValue(f) gives the value at
 * fraction f (0 the start, 1 the end).
 */
public class ValueInterpolator implements PathDataParser {
    private float startValue;
    /**
     * With the defaults of start 0 and end 1, the fraction maps to itself.
     */
    private float endValue = 1f;

    public void setStartValue(float value) {
        startValue = value;
    }

    public void setEndValue(float value) {
        endValue = value;
    }

    public float getValue(float fraction) {
        // The fraction is not clamped, so values outside 0..1 extrapolate. With start 10 and end
        // 20, a fraction of 0.25 gives 12.5 and 1.5 gives 25.
        return startValue + (endValue - startValue) * fraction;
    }

    @Override
    public ParameterObject execute(String method, ParameterObject... args) {
        if ("getValue".equals(method)) {
            // Arguments are read from mFValue; the setters and any unknown name return null.
            return new ParameterObject(getValue(args[0].mFValue));
        } else if ("setStartValue".equals(method)) {
            setStartValue(args[0].mFValue);
        } else if ("setEndValue".equals(method)) {
            setEndValue(args[0].mFValue);
        }
        return null;
    }
}
