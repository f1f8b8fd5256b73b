/*
 * Declares the single step method that soft-body simulations implement.
 */
package com.cmcm.gl.engine.c3dengine.mesh.softbody;

/**
 * One step of a soft-body simulation.
 */
public interface Simulation {
    void simulate();
}
