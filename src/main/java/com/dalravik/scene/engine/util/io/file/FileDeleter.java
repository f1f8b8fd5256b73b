/*
 * Depth-first: children go before their folder, because File.delete removes only empty folders.
 */
package com.dalravik.scene.engine.util.io.file;

import java.io.File;

public class FileDeleter {

	/** Deletes a file, or a folder with everything in it. */
	public static boolean deleteRecursive(File file) {
		// Null for a plain file, which ends the recursion there.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		return file.delete();
	}
}
