/*
 * Extends IconItem with a drawable reference and maps it to a relative PNG path: "@drawable/bg"
 * gives "res/drawable-xhdpi/bg.png", while null or any other form gives null.
 */
package com.dalravik.scene.engine.theme;

public class DrawableIcon extends IconItem {
	
	private static final String DRAWABLES_DIR = "res/drawable-xhdpi/";
	private static final int PREFIX_LEN = "@drawable/".length();

	/**
	 * 图片引用,以@drawable/开头时资源在res/drawable-xhdpi/下
	 */
	public String drawable;

	public String getDrawablePath() {
		if (drawable != null) {
			int i = drawable.indexOf("@drawable/");
			if (i == 0) {
				String fileName = drawable.substring(PREFIX_LEN);
				return DRAWABLES_DIR + fileName + ".png";
			}
		}
		return null;
	}

}
