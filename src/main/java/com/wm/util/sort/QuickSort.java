package com.wm.util.sort;

import java.util.Arrays;

/**
 * Sorts Sortable items in place by their own compare(other, false, 0).
 */
public class QuickSort {
	private QuickSort() {
	}

	/** The same array, sorted; null for null. */
	public static Sortable[] sort(Sortable[] items) {
		if (items != null)
			Arrays.sort(items, (a, b) -> a.compare(b, false, 0));
		return items;
	}
}
