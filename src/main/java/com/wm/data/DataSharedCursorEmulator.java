package com.wm.data;

/**
 * Makes shared cursors out of plain ones.
 */
public class DataSharedCursorEmulator {
	/** The cursor itself when it is already a shared cursor, else a HashCursor around it. */
	public static IDataSharedCursor create(IDataCursor c) {
		return c instanceof IDataSharedCursor ? (IDataSharedCursor) c : new HashCursor(c);
	}
}
