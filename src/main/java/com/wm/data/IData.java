package com.wm.data;

/**
 * A document: an ordered list of (key, value) pairs, in which a key may occur more than once.
 * It is read and changed through cursors.
 */
public interface IData {
	/** A new cursor, placed before the first element. */
	IDataCursor getCursor();

	/** A new cursor with the same moves, for finding elements by key. */
	IDataHashCursor getHashCursor();
}
