/*
 * Advances only while started, when the frame loop calls update. The animated object is another
 * script object, reached through its own execute with the setter names given to setProperty. host
 * is not kept.
 */
package com.elbelix.engine.core.sprite.animator;

import com.dalravik.scene.ThemeScene;
import com.elbelix.engine.core.sprite.animation.RepeatAnimator;

import java.util.ArrayList;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.PathDataParser;

/**
 * Animates a script object: each frame it calls the object's setters ("setX", "setAlpha", ...)
 * with values going linearly from their start to their end over a number of frames. Scripts call
 * setProperty(setter, from, to), setFrames(n), setRepeat(n), start, stop and isRunning.
 */
public class ObjectAnimator extends RepeatAnimator implements PathDataParser {
    private final PathDataParser object;
    private final ArrayList<String> setters = new ArrayList<>();
    /**
     * ranges[i] is the from/to pair for setters[i]. Both lists only grow, so a property set twice
     * is animated twice, with the later entry applied last.
     */
    private final ArrayList<float[]> ranges = new ArrayList<>();
    /**
     * Frames per pass; setFrames keeps this at least 1, so the division in step never divides by
     * zero.
     */
    private int frames = 60;
    private int frame;
    private boolean running;

    public ObjectAnimator(ThemeScene host, PathDataParser object) {
        this.object = object;
    }

    @Override
    public ParameterObject execute(String name, ParameterObject... args) {
        if ("setProperty".equals(name)) {
            setters.add(args[0].mSValue);
            ranges.add(new float[] { args[1].mFValue, args[2].mFValue });
        } else if ("setFrames".equals(name)) {
            frames = Math.max(1, (int) args[0].mFValue);
        } else if ("setRepeat".equals(name)) {
            // Script numbers arrive as floats and are truncated.
            setRepeatCount((int) args[0].mFValue);
        } else if ("start".equals(name)) {
            running = true;
            // start rewinds the current pass but not the repeat count; only setRepeat resets that.
            frame = 0;
        } else if ("stop".equals(name)) {
            stop();
        } else if ("isRunning".equals(name)) {
            // True only while started and not finished; a finished animator still has running set.
            return new ParameterObject(running && !isFinished());
        }
        return null;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public void update() {
        if (running) {
            super.update();
        }
    }

    @Override
    protected boolean step() {
        // Frame 1 is the first one applied, so a pass never sets the start value itself. With 4
        // frames, t goes 0.25, 0.5, 0.75, 1.
        frame = Math.min(frame + 1, frames);
        float t = frame / (float) frames;
        for (int i = 0; i < setters.size(); i++) {
            float[] r = ranges.get(i);
            object.execute(setters.get(i), new ParameterObject(r[0] + (r[1] - r[0]) * t));
        }
        // True on the last frame, where t is 1 and every setter has received its end value.
        return frame == frames;
    }

    @Override
    protected void rewind() {
        // The next pass steps to frame 1 again, t = 1/frames.
        frame = 0;
    }
}
