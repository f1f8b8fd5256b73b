package com.cmcm.gl.engine.c3dengine;

import java.util.ArrayList;

/**
 * The tasks for the GL thread: post queues a task from any thread, and the GL thread runs the
 * queued tasks at the start of each frame through runPending.
 */
public class RenderThread {
    private static final RenderThread instance = new RenderThread();
    private final ArrayList<Runnable> tasks = new ArrayList<>();

    public static RenderThread getInstance() {
        return instance;
    }

    public void post(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** Runs the tasks queued so far; tasks they post run on the next call. */
    public void runPending() {
        Runnable[] pending;
        synchronized (tasks) {
            pending = tasks.toArray(new Runnable[0]);
            tasks.clear();
        }
        for (Runnable task : pending) {
            task.run();
        }
    }
}
