package com.wm.lang.ns.search;

/**
 * One search hit: where it lies and its path there.
 */
public class Item {
	private final Object location;
	private final String path;

	public Item(Root root, String path) {
		this.location = root;
		this.path = path;
	}

	public Object getLocation() {
		return location;
	}

	public String getPath() {
		return path;
	}
}
