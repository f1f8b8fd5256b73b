/*
 * Draws a pool of sprite transforms as one render node and keeps a list of sprites bound to it.
 * resetPool fills the pool with one hidden transform per slot, acquireMatrix and releaseMatrix
 * hand them out and take them back, and sprites are updated at draw start once an atlas is set. A
 * TextureAtlas maps region names to file paths and to four texture coordinates.
 */
package com.cmcm.gl.engine.c3dengine.particles;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.cmcm.gl.engine.texture.TexCoord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParticleLayer extends RenderNode {
    // Blend factors saved while additive blending is active
    private static int[] blendState = new int[2];
    private ArrayList<Sprite> sprites = new ArrayList<>();
    private TextureAtlas atlas;
    private ArrayList<SpriteTransform> matrixPool;

    public ParticleLayer(int size, boolean dynamic) {
        super(size, dynamic);
        this.matrixPool = new ArrayList<>();
        // matrixPool must exist before this call, since resetPool clears and refills it; sprites
        // is already set because field initializers run right after super.
        resetPool();
    }

    @Override
    public void draw() {
        // Only the first sprite decides: when it is additive, the current source and destination
        // RGB factors are saved, ONE/ONE blending adds colours for this draw, and the saved
        // factors are restored afterwards. blendState is static, so every layer shares it.
        if (!this.sprites.isEmpty() && this.sprites.get(0).additiveBlend) {
            GLES20.glGetIntegerv(GLES20.GL_BLEND_SRC_RGB, blendState, 0);
            GLES20.glGetIntegerv(GLES20.GL_BLEND_DST_RGB, blendState, 1);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        }
        super.draw();
        if (!this.sprites.isEmpty() && this.sprites.get(0).additiveBlend) {
            GLES20.glBlendFunc(blendState[0], blendState[1]);
        }
    }

    @Override
    public void onDrawStart() {
        super.onDrawStart();
        // Without an atlas, sprites are not updated at all.
        if (this.atlas != null) {
            int i = 0;
            int count = this.sprites.size();
            while (i < count) {
                this.sprites.get(i).update();
                i++;
            }
        }
    }

    public SpriteTransform acquireMatrix() {
        if (!this.matrixPool.isEmpty()) {
            // Hands out from the front of the pool and returns null when it is empty, so callers
            // must check.
            return this.matrixPool.remove(0);
        }
        return null;
    }

    public void releaseMatrix(SpriteTransform matrix) {
        // Appends without checks; a transform released twice is in the pool twice.
        this.matrixPool.add(matrix);
    }

    public TextureAtlas.TextureRegion findRegion(String name) {
        // Needs setAtlas first, since a null atlas throws NullPointerException; unknown names give
        // null.
        return this.atlas.getRegion(name);
    }

    public void resetPool() {
        int count = this.sprites.size();
        int i = 0;
        while (i < count) {
            // Sprites are unbound from this layer before the list is cleared.
            this.sprites.get(i).setLayer(null);
            i++;
        }
        this.sprites.clear();
        this.matrixPool.clear();
        i = 0;
        while (i < capacity) {
            SpriteTransform transform = getState(i);
            transform.setVisible(false);
            this.matrixPool.add(transform);
            i++;
        }
    }

    public void setSpritePosition(float x, float y) {
        int count = this.sprites.size();
        int i = 0;
        while (i < count) {
            this.sprites.get(i).setPosition(x, y, false);
            i++;
        }
    }

    public void addSprite(Sprite sprite) {
        this.sprites.add(sprite);
        sprite.setLayer(this);
    }

    public void setAtlas(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public void addSprites(List<? extends Sprite> spritesToAdd) {
        for (int i = 0; i < spritesToAdd.size(); i++) {
            addSprite(spritesToAdd.get(i));
        }
    }

    public static class TextureAtlas {
        private HashMap<String, TextureRegion> regions;

        public TextureAtlas() {
            this.regions = new HashMap<>();
        }

        public TextureRegion getRegion(String name) {
            return this.regions.get(name);
        }

        public HashMap<String, TextureRegion> getRegions() {
            return this.regions;
        }

        public void addRegion(String name, String path) {
            TextureRegion region = new TextureRegion();
            region.name = name;
            // The path is the prefix plus the name, so "img/" and "spark.png" give
            // "img/spark.png"; a repeated name replaces the earlier region.
            region.path = path + region.name;
            this.regions.put(name, region);
        }

        public static class TextureRegion {
            public String name;
            public Bitmap bitmap;
            public String path;
            public ArrayList<TexCoord> corners;

            public TextureRegion() {
                this.corners = new ArrayList<>();
                for (int i = 0; i < 4; i++) {
                    TexCoord corner = new TexCoord();
                    this.corners.add(corner);
                }
            }

            /**
             * Turns a pixel rectangle into 0-1 coordinates: 32x32 at (64, 0) in a 256x128 atlas
             * gives left 0.25, right 0.375, top 0, bottom 0.25. Corners are stored as
             * right-bottom, left-bottom, right-top, left-top.
             */
            public void setUvRect(int width, int height, int x, int y, int atlasWidth, int atlasHeight) {
                float left = (float) x / atlasWidth;
                float right = (float) (x + width) / atlasWidth;
                float top = (float) y / atlasHeight;
                float bottom = (float) (y + height) / atlasHeight;
                this.corners.get(0).set(right, bottom);
                this.corners.get(1).set(left, bottom);
                this.corners.get(2).set(right, top);
                this.corners.get(3).set(left, top);
            }
        }
    }
}
