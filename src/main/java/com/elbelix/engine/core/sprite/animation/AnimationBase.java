/*
 * The host sets a target sprite and calls update each frame; stop and onFinish do nothing unless
 * overridden.
 */
package com.elbelix.engine.core.sprite.animation;

import com.engine.sprite.BaseSprite;

/** Something that moves a sprite a step each frame while it is added to it. */
public abstract class AnimationBase {
    /**
     * Null until setTarget is called.
     */
    protected BaseSprite target;

    public void setTarget(BaseSprite target) {
        this.target = target;
    }

    public abstract void update();

    public void stop() {
    }

    /** Called when the animation has run its course. */
    public void onFinish() {
    }
}
