package com.wm.util;

import java.util.Vector;

/**
 * A growable list of objects.
 */
public class List extends Vector<Object> {
	/** Removes and returns the last element. */
	public Object removeLastElement() {
		return remove(size() - 1);
	}
}
