/*
 * Shares static state across passes: a free list, the surface the next obtained pass will target,
 * a lock count and the passes whose callbacks wait for unlock. A pass captures the bound surface
 * at obtain, saves the current framebuffer and viewport in begin and restores them in end. finish
 * returns it to the free list, so a pass must not be used after finish.
 */
package com.cmcm.gl.engine.pool;

import android.opengl.GLES20;

import com.cmcm.gl.engine.surface.LayerSurface;

import java.util.ArrayList;

/**
 * A pooled render pass into the LayerSurface bound when it was obtained. start clears the
 * surface and draws go into it; finish returns to the previous framebuffer and the pool. begin
 * and end do the same without clearing or pooling. A callback set while the pool is locked runs
 * at unlock, otherwise at once.
 */
public class RenderPool {
    private static final ArrayList<RenderPool> free = new ArrayList<>();
    private static final ArrayList<RenderPool> waiting = new ArrayList<>();
    private static LayerSurface boundSurface;
    private static int lockCount;

    private LayerSurface surface;
    private Callback callback;
    /**
     * Slot 0 holds the framebuffer binding, slots 1 to 4 the viewport x, y, width and height.
     */
    private final int[] previous = new int[5];

    public interface Callback {
        void onReady();
    }

    public static void bindSurface(LayerSurface surface) {
        boundSurface = surface;
    }

    public static RenderPool obtain() {
        RenderPool pass = free.isEmpty() ? new RenderPool() : free.remove(free.size() - 1);
        // The surface is taken now; a later bindSurface does not change this pass.
        pass.surface = boundSurface;
        return pass;
    }

    public static void lock() {
        lockCount++;
    }

    public static void unlock() {
        // Locks nest: only the unlock that brings the count back to 0 runs the waiting callbacks.
        if (--lockCount == 0) {
            // The list is copied and cleared before any callback runs, so a callback that sets
            // another one, now unlocked, runs it at once instead of changing the list being
            // walked.
            RenderPool[] ready = waiting.toArray(new RenderPool[0]);
            waiting.clear();
            for (RenderPool pass : ready) {
                pass.fire();
            }
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
        if (lockCount > 0) {
            // A pass given two callbacks while locked is listed twice, but only the latest
            // callback runs, as fire clears it.
            waiting.add(this);
        } else {
            fire();
        }
    }

    private void fire() {
        // Clearing before the call makes each callback run at most once, and lets it set a new
        // one.
        Callback ready = callback;
        callback = null;
        if (ready != null) {
            ready.onReady();
        }
    }

    public void begin() {
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, previous, 1);
        // With no surface the state is still saved, and drawing stays on the current framebuffer.
        if (surface != null) {
            surface.bind();
        }
    }

    public void end() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
        GLES20.glViewport(previous[1], previous[2], previous[3], previous[4]);
    }

    public void start() {
        begin();
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public void finish() {
        // There is no duplicate check; calling finish twice puts the pass on the free list twice.
        end();
        surface = null;
        free.add(this);
    }
}
