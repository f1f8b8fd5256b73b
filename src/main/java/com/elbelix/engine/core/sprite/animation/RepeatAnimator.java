/*
 * Subclasses supply step and rewind; update decides between starting another pass and finishing.
 */
package com.elbelix.engine.core.sprite.animation;

/**
 * An animation that runs in passes: step advances one frame and says whether the pass ended. The
 * pass runs repeatCount more times (a negative count: for ever), then the animation finishes.
 */
public abstract class RepeatAnimator extends AnimationBase {
    private int repeatCount;
    private int repeated;
    private boolean finished;

    /**
     * Resets progress, so a finished animator can run again.
     */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        repeated = 0;
        finished = false;
    }

    protected abstract boolean step();

    /** Back to the start of a pass. */
    protected abstract void rewind();

    @Override
    public void update() {
        if (finished || !step()) {
            return;
        }
        // repeatCount 2 gives three passes: two rewinds, then finish at the end of the third. The
        // default of 0 runs once.
        if (repeatCount < 0 || repeated < repeatCount) {
            repeated++;
            rewind();
        } else {
            finished = true;
            // onFinish runs exactly once, because finished stops all later updates.
            onFinish();
        }
    }

    public boolean isFinished() {
        return finished;
    }
}
