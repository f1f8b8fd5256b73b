/*
 * Static access point for engine-wide state: the context comes from AppContext, the GL thread is
 * the GLEngine singleton, and the screen state is its current frame count.
 */
package com.cmcm.gl.engine.c3dengine;

import android.content.Context;

import com.lantavel.common.utils.AppContext;

/**
 * The 3-D engine's shared state: the application context, the GL thread's queue and the screen
 * state, which is the number of the frame being drawn.
 */
public class C3DEngine {

	public static Context getContext() {
		return AppContext.getInstance().getContext();
	}

	public static GLEngine getGLThread() {
		return GLEngine.getInstance();
	}

	public static int getScreenState() {
		return GLEngine.getInstance().getFrame();
	}
}
