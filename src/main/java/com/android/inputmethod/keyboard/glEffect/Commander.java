/*
 * Groups the keyboard's key tiles with the single AnimatedSprite that draws them. A build calls
 * begin to clear the sprite and the tiles. For each key it then calls getTile and takes the
 * sprite's next states through obtainEffect, and reset closes the key; finish places every tile,
 * and end draws. Between builds, effects move tiles and call apply to lay them out again, while
 * sendKey and releaseKey mark the held key's tile.
 */
package com.android.inputmethod.keyboard.glEffect;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.glEffect.u2ceu2ce.sprite.AnimatedSprite;
import com.android.inputmethod.keyboard.glEffect.u2ceu2ce.sprite.EffectState;
import com.cmcm.gl.engine.texture.atlas.TextureAtlas;

import java.util.ArrayList;

/**
 * Draws the keyboard's keys from the keys' atlas as one sprite batch (the root sprite that key
 * effects attach to), with up to capacity quads. A build runs begin, then for each key getTile
 * and obtainEffect until reset ends the key, then finish; end draws the batch.
 */
public class Commander {
    /**
     * The sprite is created with capacity quads; size reports that fixed number, not how many
     * quads are in use.
     */
    private final AnimatedSprite sprite;
    private final int capacity;
    private final ArrayList<KeyTile> tiles = new ArrayList<KeyTile>();
    private KeyTile tile;

    public Commander(int capacity) {
        this.capacity = capacity;
        sprite = new AnimatedSprite(capacity);
    }

    /** A larger batch in place of previous: the key effects attached to its sprite carry over. */
    public Commander(int capacity, Commander previous) {
        // Only the listener and the custom shader carry over, not the tiles, so the new batch
        // stays empty until the next build.
        this(capacity);
        if (previous != null) {
            sprite.setListener(previous.sprite.getListener());
            sprite.setCustomShader(previous.sprite.getCustomShader());
        }
    }

    public int size() {
        return capacity;
    }

    public void begin() {
        sprite.reset();
        tiles.clear();
        tile = null;
    }

    public void setTexture(TextureAtlas atlas) {
        sprite.texture(atlas);
    }

    /** Places the batch at the keyboard's place in its view. */
    public void setViewport(float x, float y) {
        // y is negated, so a keyboard 200 px down its view sits at -200 in the sprite's space.
        sprite.position().set(x, -y, 0);
    }

    /** The key being built; a new one after begin or reset. */
    public KeyTile getTile() {
        // Created lazily: calls without a reset in between return the same tile, so all of one
        // key's quads gather in it.
        if (tile == null) {
            tile = new KeyTile();
            tiles.add(tile);
        }
        return tile;
    }

    /** Ends the key being built. */
    public void reset() {
        // The tile stays in the list; the next getTile simply starts a new one.
        tile = null;
    }

    public EffectState obtainEffect() {
        return sprite.takeNextState();
    }

    /** The keys are built: the tiles take their places. */
    public void finish() {
        // Any open key is closed first, so a later getTile starts a new tile.
        tile = null;
        for (KeyTile keyTile : tiles) {
            keyTile.update();
        }
    }

    public void end() {
        sprite.dispatchDraw();
    }

    /** The built keys as an effect to apply again; null before any key is built. */
    public Commander getEffect() {
        // Returns this object itself, not a copy.
        return tiles.isEmpty() ? null : this;
    }

    /** Lays every key tile out again from its home, offset, scale and alpha. */
    public void apply() {
        for (KeyTile keyTile : tiles) {
            keyTile.update();
        }
    }

    public AnimatedSprite getSprite() {
        return sprite;
    }

    public ArrayList<KeyTile> getKeyTiles() {
        return tiles;
    }

    /** The width of the keys' area: the right edge of the rightmost key. */
    public float getWidth() {
        // Stays 0 when no tile has a key, since tiles without one are skipped.
        float width = 0;
        for (KeyTile keyTile : tiles) {
            if (keyTile.getKey() != null) {
                width = Math.max(width, keyTile.getKey().getX() + keyTile.getKey().getWidth());
            }
        }
        return width;
    }

    public float getHeight() {
        float height = 0;
        for (KeyTile keyTile : tiles) {
            if (keyTile.getKey() != null) {
                height = Math.max(height, keyTile.getKey().getY() + keyTile.getKey().getHeight());
            }
        }
        return height;
    }

    /** The key is held: its tile is no longer finished. */
    public void sendKey(Key key) {
        // Tiles are matched by Key identity, so a Key from another keyboard object finds nothing
        // and the call does nothing.
        KeyTile keyTile = find(key);
        if (keyTile != null) {
            keyTile.setFinished(false);
        }
    }

    public void releaseKey(Key key) {
        KeyTile keyTile = find(key);
        if (keyTile != null) {
            keyTile.setFinished(true);
        }
    }

    private KeyTile find(Key key) {
        for (KeyTile keyTile : tiles) {
            if (keyTile.getKey() == key) {
                return keyTile;
            }
        }
        return null;
    }
}
