/*
 * Parses a frame animation's JSON into FrameData: the fps and one Frame per entry, in order.
 * "fps", "frames" and each "blend" must be present, while a frame's color defaults to opaque white
 * and relative defaults to false. The whole stream is read at once, and it is not closed here.
 */
package com.cmcm.gl.engine.c3dengine.animation.frame;

import android.graphics.Color;

import com.cmcm.gl.engine.math.PaintState;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a frame animation, JSON: {"fps": 12, "frames": [{"blend": 0.5, "color": "#FFFF0000",
 * "relative": false}, ...]}. A blend of -1 keeps the colour and only sets relative.
 */
public class FrameLoader {
    public static class FrameData {
        public List<Frame> frames = new ArrayList<Frame>();
        public float fps;
    }

    public static class Frame {
        public float blend;
        public PaintState color;
    }

    public static FrameData load(InputStream in) {
        JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        FrameData data = new FrameData();
        data.fps = root.get("fps").getAsFloat();
        for (JsonElement element : root.getAsJsonArray("frames")) {
            JsonObject object = element.getAsJsonObject();
            Frame frame = new Frame();
            frame.blend = object.get("blend").getAsFloat();
            // Colours take any form Color.parseColor accepts, such as "#FFFF0000" or "red".
            frame.color = new PaintState(object.has("color") ? Color.parseColor(object.get("color").getAsString()) : Color.WHITE);
            frame.color.relative = object.has("relative") && object.get("relative").getAsBoolean();
            data.frames.add(frame);
        }
        return data;
    }
}
