/*
 * Holds one process-wide boolean switch in a static field, false until assigned.
 */
package com.dalravik.scene.engine.theme;

public class FeatureFlags {

	public static class Toggles {
		
		public static boolean enabled;

	}

}
