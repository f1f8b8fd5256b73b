package com.engine.sprite;

import com.cmcm.gl.engine.c3dengine.objects.BaseScene;
import com.dalravik.scene.ThemeScene;
import com.elbelix.engine.scene.sprite.SpriteUtils;

/**
 * A band of light running round a circle of the given radius: its head moves on with each
 * advance, its tail (tailLength radians long, tailWidth tenths of the radius wide) fades out behind.
 */
public class LightStrip extends BaseSprite {
    private static final int SEGMENTS = 32;
    private static final float STEP = 0.05f;
    private final float radius;
    private final String texture;
    private float tailLength = 1f;
    private float tailWidth = 0.5f;
    private float head;
    private int blendMode;

    public LightStrip(ThemeScene host, float radius, String texture) {
        super(host);
        this.radius = radius;
        this.texture = texture;
        BaseScene strip = new BaseScene((SEGMENTS + 1) * 2, SEGMENTS * 2, true, false, true) {
            @Override
            public void onBindShader() {
                super.onBindShader();
                SpriteUtils.bind(SpriteUtils.texture(LightStrip.this.host, LightStrip.this.texture), blendMode);
            }
        };
        for (int i = 0; i <= SEGMENTS; i++) {
            float fade = 1f - i / (float) SEGMENTS;
            strip.vertices().add(0, 0, 0, i / (float) SEGMENTS, 0, 0, 0, 0, 1, 1, 1, fade);
            strip.vertices().add(0, 0, 0, i / (float) SEGMENTS, 1, 0, 0, 0, 1, 1, 1, fade);
            if (i < SEGMENTS) {
                strip.faces().add(2 * i, 2 * i + 1, 2 * i + 2);
                strip.faces().add(2 * i + 1, 2 * i + 3, 2 * i + 2);
            }
        }
        setNode(strip);
        layout();
    }

    private void layout() {
        float half = tailWidth * radius / 10f / 2f;
        for (int i = 0; i <= SEGMENTS; i++) {
            double a = head - tailLength * i / SEGMENTS;
            float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
            node.points().set(2 * i, cos * (radius - half), sin * (radius - half), 0);
            node.points().set(2 * i + 1, cos * (radius + half), sin * (radius + half), 0);
        }
    }

    public void setTailLength(float tailLength) {
        this.tailLength = tailLength;
        layout();
    }

    public void setTailWidth(float tailWidth) {
        this.tailWidth = tailWidth;
        layout();
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    /** Moves the head on by one step. */
    public void advance() {
        head += STEP;
        layout();
    }
}
