package com.cmcm.gl.engine.c3dengine.event;

/**
 * Marks a sprite as clickable: sprite hit tests pass over sprites that have none.
 */
public interface ClickListener {
}
