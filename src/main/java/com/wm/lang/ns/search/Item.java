package com.wm.lang.ns.search;

import java.util.ArrayList;
import java.util.List;

/**
 * One search hit: where it lies and its path there.
 */
public class Item {
	private final Object location;
	private final String path;
	private final List<Info> infos = new ArrayList<>();

	public Item(Root root, String path) {
		this.location = root;
		this.path = path;
	}

	public Item(FlowBody body, String path) {
		this.location = body;
		this.path = path;
	}

	/** Adds what became of the hit, such as the outcome of refactoring it. */
	public void addItemInfo(Info info) {
		infos.add(info);
	}

	public List<Info> getItemInfos() {
		return infos;
	}

	public String getPath() {
		return path;
	}
}
