package com.wm.lang.ns.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import com.wm.lang.ns.NSRecord;

/**
 * An exact search for uses of a pipeline path: the path, the array paths looped over (whose
 * index does not matter), the service's input signature, and the hits found.
 */
public class SearchData {
	private final String searchPath;
	private final Set<String> loopArrays;
	private final NSRecord svcSignature;
	private final Collection<Item> list = new ArrayList<>();

	public SearchData(String searchPath, Set<String> loopArrays, NSRecord svcSignature) {
		this.searchPath = searchPath;
		this.loopArrays = loopArrays;
		this.svcSignature = svcSignature;
	}

	public String getSearchPath() {
		return searchPath;
	}

	public Set<String> getLoopArrays() {
		return loopArrays;
	}

	public NSRecord getSvcSignature() {
		return svcSignature;
	}

	/** The hits; searches add to it. */
	public Collection<Item> getList() {
		return list;
	}
}
