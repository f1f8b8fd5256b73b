/*
 * Draws drifting particles from an area emitter whose grid is config.particleWidth by
 * particleHeight. The constructor reads amplitude, fall speed, spin speed and size from the
 * config's particle params and, when no texture name is set, gives the emitter a white circle
 * bitmap. Each frame, prepareFrame records the clip width, which reset() uses when a particle
 * respawns. Every particle sways sideways around its spawn x, moves down by fallSpeed per update,
 * fades in, then fades out over the last 30% of its lifetime before it dies.
 */
package com.android.inputmethod.keyboard.glEffect.base.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.android.inputmethod.keyboard.glEffect.element.EffectConfig;
import com.android.inputmethod.keyboard.glEffect.element.EffectContext;
import com.android.inputmethod.keyboard.glEffect.element.TouchHandler;
import com.android.inputmethod.theme.Layer;
import com.cmcm.gl.engine.c3dengine.particle.AreaParticleEmitter;
import com.cmcm.gl.engine.c3dengine.particle.BaseParticle;
import com.cmcm.gl.engine.c3dengine.particles.ParticleEmitter;
import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;
import com.cmcm.gl.engine.batch.BatchPool;
import com.cmcm.gl.engine.batch.item.ShapeClipItem;
import com.cmcm.gl.engine.texture.BitmapTexture;

public class ParticleEffect extends TouchHandler {

    private ParticleSystem particles;

    private EffectConfig particleConfig;
    /**
     * These defaults are replaced in the constructor, except areaWidth, which holds 1080 only
     * until the first prepareFrame.
     */
    private float amplitude = 30f;
    private float fallSpeed = 0.7f;
    private float spinSpeed = 1.0f;
    private float areaWidth = 1080f;
    private float size = 40f;

    public ParticleEffect(EffectContext context, EffectConfig config) {
        super(context, config);
        particleConfig = config;
        amplitude = Layer.getValue(particleConfig.particleParams.amplitude);
        fallSpeed = Layer.getValue(particleConfig.particleParams.fallSpeed);
        spinSpeed = particleConfig.particleParams.spinSpeed;
        size = Layer.getValue(particleConfig.particleParams.size);

        // These size only the emitter grid.
        int gridWidth = config.particleWidth;
        int gridHeight = config.particleHeight;
        // One particle per 1000 square units of grid, rounded up: a 1080 by 300 grid gives 324, a
        // 100 by 15 grid gives 2.
        int count = (int) Math.ceil((gridWidth * gridHeight) / 1000f);
        particles = new ParticleSystem(count, 0f, gridWidth, gridHeight) {
            @Override
            public boolean elementVisible() {
                return true;
            }

            @Override
            public void onBindShader() {
                ParticleEffect.this.applyUniforms(this);
            }
        };
        // Texture ids are always passed on; the bitmap circle is added only for a missing or empty
        // texture name.
        particles.setTextureIds(config.textureIds);
        // 无法获取纹理ID的情况, 直接用bitmap
        if (config.textureName == null || config.textureName.length() == 0)
            particles.loadTexture();
        setView(particles);
    }

    @Override
    public void onAttached() {
        // Attaching resets the emit offset to 0, and detaching moves it to the grid width.
        particles.setEmitOffset(0);
    }

    @Override
    public void onDetached() {
        particles.setEmitOffset(particleConfig.particleWidth);
    }

    @Override
    public void prepareFrame(BatchPool batchPool, ShapeClipItem clip) {
        super.prepareFrame(batchPool, clip);
        // Kept so respawning particles spread over the current clip width rather than the grid
        // width.
        areaWidth = clip.width;
    }

    class ParticleSystem extends AreaParticleEmitter {

        public ParticleSystem(int count, float angleOffset, int areaWidth, int areaHeight) {
            super(count, angleOffset, areaWidth, areaHeight);
        }

        // white anti-aliased circle used when no texture is configured
        private Bitmap createCircleBitmap() {
            // The bitmap side is the scaled particle size.
            int size = SceneConstants.scaledSize(ParticleEffect.this.size);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);

            float radius = size / 2f;
            // The radius is half the side less a scaled 2, which leaves a margin so the
            // anti-aliased edge stays inside the bitmap.
            canvas.drawCircle(radius, radius, radius - SceneConstants.scale(2), paint);

            return bitmap;
        }

        @Override
        public BaseParticle createParticle(int index) {
            // Every particle gets the same scaled size as the circle bitmap.
            return new Particle(this, index, SceneConstants.scaledSize(ParticleEffect.this.size));
        }

        public void loadTexture() {
            BitmapTexture.BitmapSource source = new BitmapTexture.BitmapSource() {
                @Override
                public Bitmap loadBitmap() {
                    return createCircleBitmap();
                }
            };
            BitmapTexture texture = new BitmapTexture(source);
            texture(texture);
        }

        class Particle extends BaseParticle {
            private float startX;
            private float startY;
            /**
             * reset() doesn't zero phase, so a respawned particle keeps swaying from where its
             * last life ended.
             */
            private double phase = 0;

            public Particle(ParticleEmitter emitter, int gridIndex, float r) {
                super(emitter, gridIndex, r);
            }

            @Override
            public void reset() {
                // Respawn at a random x in [0, areaWidth), a y in (-15, 0] (the area's top 15
                // pixels, as scene y points up), a scale in [0.1, 0.4) and zero alpha, so each
                // particle fades in.
                startX = (float) (Math.random() * ParticleEffect.this.areaWidth);
                startY = (float) (-Math.random() * 15);

                setPosition(startX, startY, 0f);

                float scale = (float) (Math.random() * 0.3f + 0.1f);
                element.setScaleX(scale);
                element.setScaleY(scale);
                element.setAlpha(0f);
            }

            @Override
            public boolean update(long elapsedMillis) {
                // x swings within plus or minus amplitude of startX, while y falls by fallSpeed
                // per update, since scene y points up.
                x = startX + (float) (amplitude * Math.sin(phase));
                y -= fallSpeed;
                // Each update advances phase by spinSpeed times π/90, so a spinSpeed of 1
                // completes one sway in 180 updates.
                phase += spinSpeed * (Math.PI / 90);

                element.setX(x);
                element.setY(y);
                element.update();

                // age counts updates, not milliseconds.
                age += 1;
                float fadeLimit = 0.70f;
                // p stays negative for the first 70% of the lifetime and reaches 1 at the end;
                // when age/lifetime is 0.85, p is 0.5.
                float p = (age / lifetime - fadeLimit) / (1 - fadeLimit);
                float alpha = element.getAlpha();
                // Before that point alpha eases towards 255, closing 7% of the gap per update (0,
                // 17.85, 34.45, ...); after it alpha falls linearly from 255 to 0, so a p of 0.5
                // gives 127.5.
                alpha = p > 0 ? (1 - p) * 255 : alpha + (255 - alpha) * 0.07f;
                element.setAlpha(alpha);

                // Once age passes lifetime, the particle is marked dead and update returns false.
                if (age > lifetime) {
                    setAlive(false);
                    return false;
                }
                return true;
            }
        }
    }
}
