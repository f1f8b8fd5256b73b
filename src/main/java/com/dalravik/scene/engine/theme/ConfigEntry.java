/*
 * Maps a theme entry name to a file under basePath's theme folder; the name field comes from
 * IconItem.
 */
package com.dalravik.scene.engine.theme;

/**
 * One entry of a theme's XML files: its name, and its value as a file under the theme folder
 * (basePath + "/theme/" + value). type is the value's file extension, or null.
 */
public class ConfigEntry extends IconItem {
	public String type;
	private final String basePath;
	private final String value;

	public ConfigEntry(String basePath, String name, String value) {
		this.basePath = basePath;
		this.name = name;
		this.value = value;
		// The extension is whatever follows the last dot, so "a.b.png" gives "png" and "icon"
		// gives null. A null value also gives null.
		int dot = value != null ? value.lastIndexOf('.') : -1;
		type = dot >= 0 ? value.substring(dot + 1) : null;
	}

	/** The absolute path of the entry's file. */
	public String getPath() {
		return basePath + "/theme/" + value;
	}

	/** The value as an openable file: the entry's path. */
	public String getValue() {
		return getPath();
	}
}
