package com.wm.data;

/**
 * Makes tree cursors out of plain ones.
 */
public class TreeCursor {
	/** The cursor itself when it is already a tree cursor, else a HashCursor around it. */
	public static IDataTreeCursor create(IDataCursor c) {
		return c instanceof IDataTreeCursor ? (IDataTreeCursor) c : new HashCursor(c);
	}
}
