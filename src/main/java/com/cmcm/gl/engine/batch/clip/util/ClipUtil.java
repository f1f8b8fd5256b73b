/*
 * Decides whether a render node or shape clip item should be drawn for the current render state,
 * and computes its on-screen bounds. Both overloads first multiply the state's alpha into the
 * item's finalAlpha and reject fully transparent items. Unless the state ignores bounds, they then
 * map elements 12 and 13 of the item's matrix and its size through the viewport scale and offset.
 * An item fully inside the viewport passes unchanged. An item partly inside has its bounds shrunk
 * to the overlap and intersects set. An item wholly outside is rejected.
 */
package com.cmcm.gl.engine.batch.clip.util;

import com.cmcm.gl.engine.batch.item.ShapeClipItem;
import com.cmcm.gl.engine.c3dengine.context.GLContext;
import com.cmcm.gl.engine.node.RenderNode;
import com.cmcm.gl.engine.render.RenderState;
import com.cmcm.gl.engine.resource.RenderPool;

public class ClipUtil {
    public ClipUtil() {
    }

    /**
     * Returns false only when the node is fully transparent or lies entirely outside the viewport.
     * Example: matrix[12]=100, scaleX=2 and offset[0]=10 give x=210, and width 50 gives right=310.
     * matrix[13]=40, scaleY=2 and offset[1]=500 give y=420, because the y term is negated.
     */
    public static boolean applyClip(RenderNode node, RenderState state) {
        node.intersects = false;
        node.finalAlpha = state.alpha * node.baseAlpha;
        if (node.finalAlpha == 0.0F) {
            return false;
        } else {
            if (!state.ignoreBounds) {
                float x = node.matrix[12] * state.viewport.scaleX + state.viewport.offset[0];
                float y = -node.matrix[13] * state.viewport.scaleY + state.viewport.offset[1];
                node.bounds.set(x, y, x + node.width * state.viewport.scaleX, y + node.height * state.viewport.scaleY);
                // Copied before intersect, which overwrites bounds with the overlap when it
                // returns true, so savedBounds keeps the unclipped rectangle.
                node.savedBounds.set(node.bounds);
                if (!state.viewport.bounds.contains(node.bounds)) {
                    node.intersects = node.bounds.intersect(state.viewport.bounds);
                    if (node.intersects) {
                        RenderPool.release(node);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
    }
    /**
     * Runs the same test as the RenderNode overload, with two extra flags. forceClip widens the
     * bounds by the GLContext clip margins on every side. skipClip skips the viewport test, so the
     * item passes even when it is off screen.
     */
    public static boolean applyClip(ShapeClipItem clipItem, RenderState state)
    {
        clipItem.intersects = false;
        clipItem.finalAlpha = state.alpha * clipItem.baseAlpha;
        if (clipItem.finalAlpha == 0.0F) {
            return false;
        }

        if (!state.ignoreBounds) {
            float x = clipItem.matrix[12] * state.viewport.scaleX + state.viewport.offset[0];
            float y = -clipItem.matrix[13] * state.viewport.scaleY + state.viewport.offset[1];
            // Forced clips get their bounds widened by the clip margin
            if (clipItem.forceClip) {
                clipItem.bounds.set(x, y, x + clipItem.width * state.viewport.scaleX, y + clipItem.height * state.viewport.scaleY);
                clipItem.bounds.left -= GLContext.CLIP_MARGIN_X;
                clipItem.bounds.right += GLContext.CLIP_MARGIN_X;
                clipItem.bounds.top -= GLContext.CLIP_MARGIN_Y;
                clipItem.bounds.bottom += GLContext.CLIP_MARGIN_Y;
            } else {
                clipItem.bounds.set(x, y, x + clipItem.width * state.viewport.scaleX, y + clipItem.height * state.viewport.scaleY);
            }
            clipItem.savedBounds.set(clipItem.bounds);
            if (!clipItem.skipClip && !state.viewport.bounds.contains(clipItem.bounds)) {
                clipItem.intersects = clipItem.bounds.intersect(state.viewport.bounds);
                if (clipItem.intersects) {
                    RenderPool.release(clipItem);
                    return true;
                }

                return false;
            }
        }

        return true;
    }

}
