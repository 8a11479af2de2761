package com.wm.data;

/**
 * A position in an IData. A new cursor stands before the first element; moves that fail
 * return false and leave the position where it was.
 */
public interface IDataCursor {
	/** Moves to the first element. */
	boolean first();

	/** Moves to the first element with this key. */
	boolean first(String key);

	/** Moves to the last element. */
	boolean last();

	/** Moves to the next element. */
	boolean next();

	/** Moves to the next element with this key. */
	boolean next(String key);

	/** Moves back one element; from the first element it goes back before the first. */
	boolean previous();

	/** Goes back before the first element. */
	void home();

	/** True when next() would succeed. */
	boolean hasMoreData();

	String getKey();

	Object getValue();

	void setKey(String key);

	void setValue(Object value);

	/** Inserts after the current position and moves onto the new element. */
	void insertAfter(String key, Object value);

	/** Inserts before the current element and moves onto the new element. */
	void insertBefore(String key, Object value);

	/** Removes the current element; the cursor sits on the element that followed it. */
	boolean delete();

	/** Releases the cursor. */
	void destroy();
}
