/*
 * Base theme entry: a name plus the group number that IconsXmlReader assigns.
 */
package com.dalravik.scene.engine.theme;

public class IconItem {

	/**
	 * Icon名字
	 */
	public String name;
	
	/**
	 * Icon所属的分组
	 */
	public int group;
	
}
