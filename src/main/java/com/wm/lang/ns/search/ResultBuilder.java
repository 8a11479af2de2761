/*
 * Collects a node's name, package and type through chained setters that each return the same
 * builder, then passes them to a new SearchResult; values never set reach it as null.
 */
package com.wm.lang.ns.search;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSType;

/**
 * Builds the empty SearchResult of a node.
 */
public class ResultBuilder {
	private NSName nsName;
	private String nodePackage;
	private NSType type;

	public static ResultBuilder searchResult() {
		return new ResultBuilder();
	}

	public ResultBuilder setNsName(NSName nsName) {
		this.nsName = nsName;
		return this;
	}

	public ResultBuilder setNodePackage(String nodePackage) {
		this.nodePackage = nodePackage;
		return this;
	}

	public ResultBuilder setType(NSType type) {
		this.type = type;
		return this;
	}

	/**
	 * Each call creates a separate result with its own empty hit list, so one builder can yield
	 * several.
	 */
	public SearchResult build() {
		return new SearchResult(nsName, nodePackage, type);
	}
}
