/*
 * Built by SceneComponentFactory.forTimingAnimation and driven by scripts through execute;
 * setKeyFrames must run before getValue.
 */
package com.elbelix.animation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.PathDataParser;

/**
 * A frame table: each key has one value a frame. Script step() moves to the next frame; after the
 * last it starts over as many times as the repeat count, then stays on the last. getValue(key)
 * gives the key's value on the current frame (its last value once its own list is done).
 */
public class TimingAnimationData implements PathDataParser {
    private final Map<String, float[]> frames = new HashMap<>();
    private int frameCount;
    private int frame;
    private int repeatsLeft;

    /** values holds, for each key, its frame values separated by commas ("0,0.5,1"). */
    public void setKeyFrames(ArrayList<String> keys, ArrayList<String> values, int repeat) {
        // Replaces any earlier table and resets playback, so a second call restarts from frame 0
        // with the new repeat count.
        frames.clear();
        frameCount = 0;
        for (int i = 0; i < keys.size(); i++) {
            // values must be at least as long as keys; a value that is not a number throws
            // NumberFormatException.
            String[] parts = values.get(i).split(",");
            float[] list = new float[parts.length];
            for (int j = 0; j < parts.length; j++) {
                list[j] = Float.parseFloat(parts[j].trim());
            }
            frames.put(keys.get(i), list);
            // The frame count is the longest list's length. With lists of 3 and 5 values there are
            // 5 frames, and the shorter key holds its third value on frames 3 and 4.
            frameCount = Math.max(frameCount, list.length);
        }
        frame = 0;
        repeatsLeft = repeat;
    }

    public void step() {
        // With 3 frames and repeat 1, the frame goes 0, 1, 2, back to 0 once, then 1 and 2, and
        // stays on 2 for good.
        if (frame < frameCount - 1) {
            frame++;
        } else if (repeatsLeft > 0) {
            repeatsLeft--;
            frame = 0;
        }
    }

    public float getValue(String key) {
        float[] list = frames.get(key);
        // key must be one given to setKeyFrames, since there is no list for any other key.
        return list[Math.min(frame, list.length - 1)];
    }

    @Override
    public ParameterObject execute(String method, ParameterObject... args) {
        // getValue reads the key from the string slot of its first argument. step, like any
        // unknown name, returns null.
        if ("getValue".equals(method)) {
            return new ParameterObject(getValue(args[0].mSValue));
        } else if ("step".equals(method)) {
            step();
        }
        return null;
    }
}
