/*
 * Holds a resource's name, type and path, fixed by the three-argument constructor; only name and
 * path have getters.
 */
package com.dalravik.scene.engine.theme;

public class ResourceRef {
	
	private String name;
	private String type;
	private String path;

	public ResourceRef() {
		
	}
	
	public ResourceRef(String name, String type, String path) {
		this.name = name;
		this.type = type;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

}
