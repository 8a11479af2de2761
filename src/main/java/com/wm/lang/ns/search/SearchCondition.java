package com.wm.lang.ns.search;

/**
 * What to search for, and where: in node names, in values, or both.
 */
public class SearchCondition {
	public enum SearchStringType {
		NODE, VALUE, BOTH
	}

	private final String searchString;
	private final SearchStringType searchStringType;

	public SearchCondition(String searchString, SearchStringType searchStringType) {
		this.searchString = searchString;
		this.searchStringType = searchStringType;
	}

	public String getSearchString() {
		return searchString;
	}

	public SearchStringType getSearchStringType() {
		return searchStringType;
	}
}
