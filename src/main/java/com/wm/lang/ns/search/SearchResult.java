package com.wm.lang.ns.search;

import java.util.ArrayList;
import java.util.List;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSType;

/**
 * The hits of a search in one node.
 */
public class SearchResult {
	private final NSName nsName;
	private final String nodePackage;
	private final NSType type;
	private final List<Item> results = new ArrayList<>();

	SearchResult(NSName nsName, String nodePackage, NSType type) {
		this.nsName = nsName;
		this.nodePackage = nodePackage;
		this.type = type;
	}

	/** Adds a hit; null (no hit) is ignored. */
	public void addResult(Item item) {
		if (item != null)
			results.add(item);
	}

	public List<Item> getResults() {
		return results;
	}

	public String getNodePackage() {
		return nodePackage;
	}

	public NSType getType() {
		return type;
	}
}
