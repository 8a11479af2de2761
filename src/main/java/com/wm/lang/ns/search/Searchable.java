package com.wm.lang.ns.search;

/**
 * Something that can be searched.
 */
public interface Searchable {
	SearchResult search(SearchCondition searchCondition);
}
