package com.wm.util.sort;

/**
 * Sorts Sortable items in place by their own compare(other, false, 0).
 */
public class QuickSort {
	private QuickSort() {
	}

	/** The same array, sorted; null for null. */
	public static Sortable[] sort(Sortable[] items) {
		if (items != null)
			sort(items, 0, items.length - 1);
		return items;
	}

	private static void sort(Sortable[] a, int lo, int hi) {
		while (lo < hi) {
			Sortable pivot = a[(lo + hi) >>> 1];
			int i = lo, j = hi;
			while (i <= j) {
				while (a[i].compare(pivot, false, 0) < 0)
					i++;
				while (a[j].compare(pivot, false, 0) > 0)
					j--;
				if (i <= j) {
					Sortable t = a[i];
					a[i++] = a[j];
					a[j--] = t;
				}
			}
			// recurse into the smaller part, loop over the larger
			if (j - lo < hi - i) {
				sort(a, lo, j);
				lo = i;
			} else {
				sort(a, i, hi);
				hi = j;
			}
		}
	}
}
