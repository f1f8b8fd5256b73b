/*
 * Turns an emitters JSON file into ParticleEmitter objects. parse reads the whole stream and
 * builds one Emitter per array entry. It fills in each Emitter's image names, blend flag and
 * lifetime, and its size, speed and alpha ranges. Each Emitter then spawns one particle per update
 * call at a random angle, taking its values from those ranges.
 */
package com.cmcm.gl.engine.c3dengine.particles.parser;

import com.android.inputmethod.keyboard.glEffect.base.effect.ImageEffect;
import com.cmcm.gl.engine.c3dengine.particles.Particle;
import com.cmcm.gl.engine.c3dengine.particles.ParticleEmitter;
import com.cmcm.gl.engine.c3dengine.particles.ParticleLayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an emitters file: a JSON array, one object an emitter, with "images" (file names beside
 * the file), "additive", "size" [start, spread], "speed" [start, spread], "alpha" [start,
 * spread] and "life" (updates).
 */
public class EmitterParser {

    /**
     * Emits one particle an update, in a random direction, with size, speed and alpha from the
     * tracks and the atlas region of one of its images.
     */
    static class Emitter extends ParticleEmitter {
        int life;

        Emitter() {
            super(1, true);
        }

        @Override
        public void update() {
            // A uniform angle in [0, 2π). Speed 2 at angle 0 gives velocity (2, 0), and at π/2
            // about (0, 2).
            double angle = Math.random() * 2 * Math.PI;
            float speed = positionTrack.nextValue();
            Particle particle = emit(scaleTrack.nextValue(), (float) Math.cos(angle) * speed, (float) Math.sin(angle) * speed, life);
            // emit returns null when there is no layer or the pool is empty. The particle is then
            // skipped, but the parent update still runs.
            if (particle != null) {
                particle.transform.setAlpha(alphaTrack.nextValue());
                // The particle shows one of the emitter's images, picked at random: its atlas region.
                ParticleLayer.TextureAtlas.TextureRegion region = imageNames.isEmpty() ? null
                        : layer.findRegion(imageNames.get((int) (Math.random() * imageNames.size())));
                // Region corners 0 to 3 go to bottom-right, bottom-left, top-right and top-left.
                // Without a region, the pooled transform keeps whatever texture corners it had.
                if (region != null) {
                    particle.transform.setInset(region.corners.get(0).u, region.corners.get(0).v);
                    particle.transform.setPadding(region.corners.get(1).u, region.corners.get(1).v);
                    particle.transform.setOffset(region.corners.get(2).u, region.corners.get(2).v);
                    particle.transform.setMargin(region.corners.get(3).u, region.corners.get(3).v);
                }
            }
            super.update();
        }
    }

    public static List<ParticleEmitter> parse(InputStream in) throws Exception {
        // The stream is read into one string first; a top-level value that isn't an array throws
        // JSONException.
        JSONArray array = new JSONArray(ImageEffect.readStreamToString(in));
        List<ParticleEmitter> emitters = new ArrayList<ParticleEmitter>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            Emitter emitter = new Emitter();
            JSONArray images = json.optJSONArray("images");
            for (int j = 0; images != null && j < images.length(); j++) {
                emitter.imageNames.add(images.getString(j));
            }
            emitter.additiveBlend = json.optBoolean("additive");
            // Missing keys fall back to life 30, size 16, speed 2 and alpha 255, each with spread
            // 0, and to no additive blending.
            emitter.life = json.optInt("life", 30);
            float[] size = range(json, "size", 16), speed = range(json, "speed", 2), alpha = range(json, "alpha", 255);
            emitter.setScaleRange(size[0], size[1], false);
            emitter.setPositionRange(speed[0], speed[1], true);
            emitter.setAlphaRange(alpha[0], alpha[1], false);
            emitters.add(emitter);
        }
        return emitters;
    }

    /** [start, spread] of a range key; start alone when the key is missing. */
    private static float[] range(JSONObject json, String key, float start) throws Exception {
        JSONArray values = json.optJSONArray(key);
        // "size": [8, 4] gives {8, 4} and [8] gives {8, 0}; an empty array makes getDouble(0)
        // throw, which fails the whole parse.
        return values == null ? new float[] {start, 0} : new float[] {(float) values.getDouble(0), (float) values.optDouble(1, 0)};
    }
}
