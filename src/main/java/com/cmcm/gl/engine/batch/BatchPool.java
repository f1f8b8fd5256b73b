/*
 * Base class for commanders recorded into a display list. Subclasses implement prepare and draw
 * for each ShapeClipItem. The two clip flags default to false and are only stored here, for clip
 * code to read through forceClip and skipClip.
 */
package com.cmcm.gl.engine.batch;

import com.cmcm.gl.engine.batch.item.ShapeClipItem;
import com.cmcm.gl.engine.c3dengine.objects.RenderContext;

/**
 * A commander recorded into a display list: prepare runs when the list hands on its items,
 * draw when the item is drawn. Its clip flags tell ClipUtil to widen or skip the viewport test.
 */
public abstract class BatchPool implements RenderContext {
    private boolean forceClip;
    private boolean skipClip;

    public abstract void prepare(ShapeClipItem item);

    public abstract void draw(ShapeClipItem item);

    public boolean forceClip() {
        return forceClip;
    }

    public boolean skipClip() {
        return skipClip;
    }

    public void setForceClipEnabled(boolean forceClip) {
        this.forceClip = forceClip;
    }

    public void setSkipClip(boolean skipClip) {
        this.skipClip = skipClip;
    }
}
