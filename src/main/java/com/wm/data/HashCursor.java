package com.wm.data;

/**
 * Gives any cursor the richer cursor kinds: every move is handed on to the wrapped cursor.
 */
public class HashCursor implements IDataHashCursor, IDataIndexCursor, IDataTreeCursor, IDataSharedCursor {
	private final IDataCursor c;

	protected HashCursor(IDataCursor c) {
		this.c = c;
	}

	/** The cursor itself when it is already a hash cursor, else a wrapper around it. */
	public static IDataHashCursor create(IDataCursor c) {
		return c instanceof IDataHashCursor ? (IDataHashCursor) c : new HashCursor(c);
	}

	public boolean first() {
		return c.first();
	}

	public boolean first(String key) {
		return c.first(key);
	}

	public boolean last() {
		return c.last();
	}

	public boolean next() {
		return c.next();
	}

	public boolean next(String key) {
		return c.next(key);
	}

	public boolean previous() {
		return c.previous();
	}

	public void home() {
		c.home();
	}

	public boolean hasMoreData() {
		return c.hasMoreData();
	}

	public String getKey() {
		return c.getKey();
	}

	public Object getValue() {
		return c.getValue();
	}

	public void setKey(String key) {
		c.setKey(key);
	}

	public void setValue(Object value) {
		c.setValue(value);
	}

	public void insertAfter(String key, Object value) {
		c.insertAfter(key, value);
	}

	public void insertBefore(String key, Object value) {
		c.insertBefore(key, value);
	}

	public boolean delete() {
		return c.delete();
	}

	public void destroy() {
		c.destroy();
	}
}
