/*
 * Mutable pair linking a RenderNodePool record to the DrawBatch.Drawer that draws it; both fields
 * start null.
 */
package com.cmcm.gl.engine.batch.list;

import com.cmcm.gl.engine.draw.DrawBatch;
import com.cmcm.gl.engine.node.RenderNodePool;

/**
 * One display-list entry: a draw record and the drawer that draws it.
 */
public class RenderEntry {
    public DrawBatch.Drawer drawer;
    public RenderNodePool item;
}
