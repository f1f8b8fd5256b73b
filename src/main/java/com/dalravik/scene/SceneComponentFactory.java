package com.dalravik.scene;

import com.elbelix.animation.SineWaveGenerator;
import com.elbelix.animation.SpeedInterpolator;
import com.elbelix.animation.TimingAnimationData;
import com.elbelix.animation.ValueInterpolator;

import java.util.ArrayList;
import java.util.Map;

import theme_engine.model.ModelNode;
import theme_engine.script.PathDataParser;

/**
 * Builds the script objects of a scene model's script-only nodes from their attributes.
 */
public class SceneComponentFactory {

    /** Attributes start and end. */
    public static PathDataParser forValueInterpolator(ModelNode node) {
        ValueInterpolator interpolator = new ValueInterpolator();
        String start = node.getAttrs().get("start");
        if (start != null) {
            interpolator.setStartValue(Float.parseFloat(start));
        }
        String end = node.getAttrs().get("end");
        if (end != null) {
            interpolator.setEndValue(Float.parseFloat(end));
        }
        return interpolator;
    }

    public static PathDataParser forDValueInterpolator(ModelNode node) {
        return SpeedInterpolator.applyAttributes(new SpeedInterpolator(), node);
    }

    public static PathDataParser forWaveInterpolator(ModelNode node) {
        return SineWaveGenerator.applyAttributes(new SineWaveGenerator(), node);
    }

    /** Each attribute is a key with its frame values separated by spaces; Repeat is the count. */
    public static PathDataParser forTimingAnimation(ModelNode node) {
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        int repeat = 0;
        for (Map.Entry<String, String> e : node.getAttrs().entrySet()) {
            if (e.getKey().equals("Repeat")) {
                repeat = Integer.parseInt(e.getValue().trim());
            } else {
                keys.add(e.getKey());
                values.add(e.getValue().trim().replaceAll("\\s+", ","));
            }
        }
        TimingAnimationData data = new TimingAnimationData();
        data.setKeyFrames(keys, values, repeat);
        return data;
    }
}
