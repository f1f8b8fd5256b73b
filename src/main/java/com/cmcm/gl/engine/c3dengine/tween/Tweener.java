/*
 * Starts, supersedes and stops tweens. to() marks the tween on the target at once but builds its
 * ValueAnimator later, on the main thread. Each posted step first checks that the target still
 * holds that tween, so a newer to() or a stop() wins over an older one. Animator updates feed
 * Tween.update, and the animator's end clears the target and calls onComplete.
 */
package com.cmcm.gl.engine.c3dengine.tween;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;

import com.cmcm.gl.engine.c3dengine.tween.target.TweenTarget;

/**
 * Runs tweens on targets, timed by the main looper's animation frames. A target holds the tween
 * running on it (its tween child) until the tween ends or is stopped.
 */
public class Tweener {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void to(final TweenTarget target, final int duration, final Tween tween) {
        target.setTweenChild(tween);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A later to() or stop() ran before this post, so this tween never starts.
                if (target.getTweenChild() != tween) {
                    return;
                }
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(duration);
                animator.setStartDelay(tween.delay);
                animator.setInterpolator(tween.ease.interpolator);
                tween.start(target);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        tween.update(target, (Float) animation.getAnimatedValue());
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // This is also reached on cancel, because ValueAnimator calls
                        // onAnimationEnd after a cancel. stop() has already cleared the target by
                        // then, so onComplete is skipped.
                        if (target.getTweenChild() == tween) {
                            // Cleared first, so onComplete sees the target as finished.
                            target.setTweenChild(null);
                            tween.onComplete();
                        }
                    }
                });
                tween.animator = animator;
                animator.start();
            }
        });
    }

    /** Stops the tween running on the target, if any, without completing it. */
    public static void stop(final TweenTarget target) {
        if (!(target.getTweenChild() instanceof Tween)) {
            return;
        }
        final Tween tween = (Tween) target.getTweenChild();
        // Cleared right away, so a pending start in to() sees the change and returns.
        target.setTweenChild(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Null when the tween never started, for example when stop followed to before the
                // post ran.
                if (tween.animator != null) {
                    tween.animator.cancel();
                }
            }
        });
    }
}
