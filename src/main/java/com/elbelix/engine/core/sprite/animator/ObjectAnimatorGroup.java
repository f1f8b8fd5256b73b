/*
 * Fans update, stop and setTarget out to its members in the order they were added. It never
 * finishes on its own, and host is not kept.
 */
package com.elbelix.engine.core.sprite.animator;

import com.dalravik.scene.ThemeScene;
import com.elbelix.engine.core.sprite.animation.AnimationBase;
import com.engine.sprite.BaseSprite;

import java.util.ArrayList;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.PathDataParser;

/** Runs several animators together, as one: scripts call add(animator) and size. */
public class ObjectAnimatorGroup extends AnimationBase implements PathDataParser {
    private final ArrayList<AnimationBase> animators = new ArrayList<>();

    public ObjectAnimatorGroup(ThemeScene host) {
    }

    @Override
    public ParameterObject execute(String name, ParameterObject... args) {
        if ("add".equals(name)) {
            // The argument must carry an AnimationBase in its object slot, or the cast throws
            // ClassCastException. The member gets the group's current target, which is null before
            // setTarget.
            AnimationBase animator = (AnimationBase) args[0].mOValue;
            animator.setTarget(target);
            animators.add(animator);
        } else if ("size".equals(name)) {
            // Counts every member, finished ones included, since none is ever removed.
            return new ParameterObject(animators.size());
        }
        return null;
    }

    @Override
    public void setTarget(BaseSprite target) {
        // Later calls retarget every member, so it makes no difference whether add or setTarget
        // comes first.
        super.setTarget(target);
        for (int i = 0; i < animators.size(); i++) {
            animators.get(i).setTarget(target);
        }
    }

    @Override
    public void update() {
        for (int i = 0; i < animators.size(); i++) {
            // Each member's own update decides whether it advances; a stopped ObjectAnimator
            // ignores the call.
            animators.get(i).update();
        }
    }

    @Override
    public void stop() {
        for (int i = 0; i < animators.size(); i++) {
            animators.get(i).stop();
        }
    }
}
