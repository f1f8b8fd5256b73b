/*
 * Stand-in for the GL UI toolkit's hardware-draw callback, which no registry serves: the type of
 * RenderState.hardwareDrawListener.
 */
package com.cmcm.gl.view.callbacks;

import com.cmcm.gl.engine.render.RenderState;

/**
 * Draws a node's offscreen layer texture in place of the engine's own sprite draw.
 */
public interface HardwareDrawCallback {
    void onHardwareDraw(RenderState state, int textureId, int width, int height);
}
