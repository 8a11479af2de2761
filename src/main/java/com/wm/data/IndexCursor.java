package com.wm.data;

/**
 * Makes index cursors out of plain ones.
 */
public class IndexCursor {
	/** The cursor itself when it is already an index cursor, else a HashCursor around it. */
	public static IDataIndexCursor create(IDataCursor c) {
		return c instanceof IDataIndexCursor ? (IDataIndexCursor) c : new HashCursor(c);
	}
}
