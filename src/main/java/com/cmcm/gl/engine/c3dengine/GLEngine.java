/*
 * Single queue of timed Runnables, drained on the GL thread. Any thread may post or remove tasks
 * under the instance lock. runFrame, called once per frame on the GL thread, records that thread,
 * advances the frame counter and runs each due task. queueEvent uses the recorded thread to run
 * work inline when the caller is already on it.
 */
package com.cmcm.gl.engine.c3dengine;

import android.os.SystemClock;

import java.util.ArrayList;

/**
 * The GL thread's task queue. A frame (runFrame, on the GL thread) runs every task whose time has
 * come; a task queued from the GL thread itself runs at once.
 */
public class GLEngine {
	private static final GLEngine instance = new GLEngine();

	private static class Task {
		final Runnable runnable;
		final long due;

		Task(Runnable runnable, long due) {
			this.runnable = runnable;
			this.due = due;
		}
	}

	private final ArrayList<Task> tasks = new ArrayList<>();
	private volatile Thread glThread;
	private int frame;

	public static GLEngine getInstance() {
		return instance;
	}

	public synchronized void postTaskDelayed(Runnable task, long delayMillis) {
		// Due times use uptimeMillis, so deep sleep does not count; e.g. posting with delay 100 at
		// 5000 gives a due time of 5100, and the task runs in the first frame at or after that.
		tasks.add(new Task(task, SystemClock.uptimeMillis() + delayMillis));
	}

	public synchronized void removeTask(Runnable task) {
		for (int i = tasks.size() - 1; i >= 0; i--) {
			// Matching is by identity, and every queued copy of the task is removed.
			if (tasks.get(i).runnable == task) {
				tasks.remove(i);
			}
		}
	}

	/** Runs the task on the GL thread: now when called there, else in the next frame. */
	public void queueEvent(Runnable task) {
		// glThread is known only after the first runFrame; before that, every task is queued.
		if (Thread.currentThread() == glThread) {
			task.run();
		} else {
			postTaskDelayed(task, 0);
		}
	}

	/** One frame on the GL thread: counts it and runs the tasks that are due. */
	public void runFrame() {
		glThread = Thread.currentThread();
		frame++;
		long now = SystemClock.uptimeMillis();
		ArrayList<Runnable> due = new ArrayList<>();
		synchronized (this) {
			for (int i = 0; i < tasks.size(); i++) {
				if (tasks.get(i).due <= now) {
					// i-- keeps the index on the element that slid into the removed slot, so no
					// task is skipped.
					due.add(tasks.remove(i--).runnable);
				}
			}
		}
		// Tasks run outside the lock and in posting order. Tasks they post wait for a later frame,
		// even with zero delay, unless posted through queueEvent on this thread.
		for (Runnable task : due) {
			task.run();
		}
	}

	public boolean isGlThread() {
		return Thread.currentThread() == glThread;
	}

	public int getFrame() {
		return frame;
	}
}
