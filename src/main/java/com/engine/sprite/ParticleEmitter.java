package com.engine.sprite;

import com.cmcm.gl.engine.c3dengine.objects.BaseScene;
import com.dalravik.scene.ThemeScene;
import com.elbelix.engine.scene.sprite.SpriteUtils;

import java.util.Random;

/**
 * Particles drawn with a theme image: from init on, each one flies from the emitter's centre in a
 * random direction and fades over its life, then starts again. Each frame moves them one step.
 */
public class ParticleEmitter extends BaseSprite {
    private static final float SIZE = 16f;
    private final String texture;
    private final int count;
    private final Random random = new Random();
    private float[] state;

    public ParticleEmitter(ThemeScene host, String texture, int count) {
        super(host);
        this.texture = texture;
        this.count = count;
    }

    public void init() {
        BaseScene quads = new BaseScene(count * 4, count * 2, true, false, true) {
            @Override
            public void onBindShader() {
                super.onBindShader();
                SpriteUtils.bind(SpriteUtils.texture(host, texture), 1);
            }
        };
        for (int i = 0; i < count; i++) {
            for (int c = 0; c < 4; c++) {
                quads.vertices().add(0, 0, 0, c % 2, c / 2, 0, 0, 0, 1, 1, 1, 1);
            }
            quads.faces().add(4 * i, 4 * i + 1, 4 * i + 2);
            quads.faces().add(4 * i + 1, 4 * i + 3, 4 * i + 2);
        }
        setNode(quads);
        // x, y, speed x, speed y, life left per particle
        state = new float[count * 5];
        for (int i = 0; i < count; i++) {
            respawn(i);
            state[i * 5 + 4] = random.nextFloat();
        }
    }

    private void respawn(int i) {
        double a = random.nextDouble() * Math.PI * 2;
        float speed = 2f + random.nextFloat() * 4f;
        state[i * 5] = 0;
        state[i * 5 + 1] = 0;
        state[i * 5 + 2] = (float) Math.cos(a) * speed;
        state[i * 5 + 3] = (float) Math.sin(a) * speed;
        state[i * 5 + 4] = 1f;
    }

    @Override
    public void onUpdate() {
        if (state == null) {
            return;
        }
        for (int i = 0; i < count; i++) {
            int s = i * 5;
            state[s] += state[s + 2];
            state[s + 1] += state[s + 3];
            state[s + 4] -= 1f / 60f;
            if (state[s + 4] <= 0) {
                respawn(i);
            }
            for (int c = 0; c < 4; c++) {
                node.points().set(4 * i + c, state[s] + (c % 2 - 0.5f) * SIZE, state[s + 1] + (c / 2 - 0.5f) * SIZE, 0);
                node.vertices().colors().set(4 * i + c, 1, 1, 1, state[s + 4]);
            }
        }
    }
}
