package com.cmcm.gl.engine.c3dengine.objects;

/**
 * What a frame is prepared in: objects get it in prepare(...) before they draw and hand it to
 * their children and textures.
 */
public interface RenderContext {
}
