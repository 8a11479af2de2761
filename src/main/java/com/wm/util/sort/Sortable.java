package com.wm.util.sort;

/**
 * An object that can be ordered against another of its kind.
 */
public interface Sortable {
	/** Negative, zero or positive as this sorts before, with or after the other. */
	int compare(Sortable other, boolean reverse, int sortBy);
}
