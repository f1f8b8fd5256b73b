/*
 * Named collection of ResourceRef entries: ConfigXmlReader makes one per sounds or 3DSounds model
 * and appends a reference for each audio tag through getItems.
 */
package com.dalravik.scene.engine.theme;

import java.util.ArrayList;
import java.util.List;

public class IconGroup {
	
	public List<ResourceRef> items = new ArrayList<ResourceRef>();

	private String name;
	private String source;

	public List<ResourceRef> getItems() {
		return items;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSource(String source) {
		this.source = source;
	}

}
