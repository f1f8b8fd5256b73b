package com.elbelix.engine.scene.sprite;

/** A sprite that draws other sprites. */
public interface SpriteContainer {
}
