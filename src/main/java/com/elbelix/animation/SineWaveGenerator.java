/*
 * Produces a sine wave one sample per step call: step takes the sine of the stored phase, scales
 * it by the amplitude into the value that getValue returns, then advances the phase by a fixed
 * increment. Frequency, amplitude and sign handling come from model attributes or from script
 * methods.
 */
package com.elbelix.animation;

import android.text.TextUtils;

import theme_engine.model.ModelNode;
import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.PathDataParser;

public class SineWaveGenerator implements PathDataParser {
    /**
     * Fixed scale between the frequency setting and the per-step phase increment.
     */
    private static double mRatio = 0.10471975511965977d;
    private float mAmplitude;
    private double mArg = 0.0d;
    private float mOutput;
    private double mSpeed;
    private boolean reverse = true;

    public static SineWaveGenerator applyAttributes(SineWaveGenerator generator, ModelNode model) {
        String hz = model.getAttrs().get("frequency");
        if (!TextUtils.isEmpty(hz)) {
            generator.setFrequency(Float.parseFloat(hz));
        }
        String amplitude = model.getAttrs().get("amplitude");
        if (!TextUtils.isEmpty(amplitude)) {
            generator.setAmplitude(Float.parseFloat(amplitude));
        }
        String reverse = model.getAttrs().get("reverse");
        if (!TextUtils.isEmpty(reverse)) {
            // The "reverse" attribute and the setReverse method both go through setSigned.
            generator.setSigned(Boolean.parseBoolean(reverse));
        }
        return generator;
    }

    @Override
    public ParameterObject execute(String method, ParameterObject... args) {
        if ("getValue".equals(method)) {
            // Returns the last stepped output; it does not take a new sample.
            return new ParameterObject(getValue());
        }
        if ("setFrequency".equals(method)) {
            setFrequency(args[0].mFValue);
        } else if ("step".equals(method)) {
            step();
        } else if ("setAmplitude".equals(method)) {
            setAmplitude(args[0].mFValue);
        } else if ("setReverse".equals(method)) {
            setSigned(args[0].mBValue);
        }
        return null;
    }

    public void step() {
        double result = Math.sin(this.mArg);
        // Without reverse, negative half-waves are folded up
        if (!this.reverse && result < 0.0d) {
            result = Math.abs(result);
        }
        this.mOutput = (float) (this.mAmplitude * result);
        // The output is sampled before the phase advances, so the first step outputs the sine of 0
        // times the amplitude, which is 0; the phase grows without bound.
        this.mArg += this.mSpeed;
    }

    public void setFrequency(float hz) {
        // The increment is inversely proportional to hz: doubling hz halves the phase step per
        // call.
        this.mSpeed = mRatio * (1000.0f / hz);
    }

    public void setSigned(boolean reverse) {
        this.reverse = reverse;
    }

    public float getValue() {
        return this.mOutput;
    }

    public void setAmplitude(float amplitude) {
        this.mAmplitude = amplitude;
    }
}
