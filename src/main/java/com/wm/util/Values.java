package com.wm.util;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataUtil;

/**
 * Keyed access to the pairs of an IData. A Values made by use() reads and writes the
 * document it was given.
 */
public class Values implements IData {
	private final IData data;

	public Values() {
		this(IDataFactory.create());
	}

	/** Rows of {key, value}, in order. */
	public Values(Object[][] rows) {
		this(IDataFactory.create(rows));
	}

	private Values(IData data) {
		this.data = data;
	}

	/** The document itself when it is a Values, else a Values over its pairs; null for null. */
	public static Values use(IData data) {
		if (data == null || data instanceof Values) {
			return (Values) data;
		}
		return new Values(data);
	}

	@Override
	public IDataCursor getCursor() {
		return data.getCursor();
	}

	@Override
	public IDataHashCursor getHashCursor() {
		return data.getHashCursor();
	}

	public IData getIData() {
		return this;
	}

	public Object get(String key) {
		IDataCursor c = data.getCursor();
		Object v = IDataUtil.get(c, key);
		c.destroy();
		return v;
	}

	public String getString(String key) {
		Object v = get(key);
		return v == null ? null : v.toString();
	}

	/** True for Boolean.TRUE or "true" in any case; false when absent. */
	public boolean getBoolean(String key) {
		IDataCursor c = data.getCursor();
		boolean b = IDataUtil.getBoolean(c, key);
		c.destroy();
		return b;
	}

	/** A number or numeric text; the default when absent or not a number. */
	public int getInt(String key, int def) {
		Object v = get(key);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		try {
			return v == null ? def : Integer.parseInt(v.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A nested document as a Values, or null. */
	public Values getValues(String key) {
		Object v = get(key);
		return v instanceof IData ? use((IData) v) : null;
	}

	/** Replaces the first element with this key, or appends one; returns the earlier value. */
	public Object put(String key, Object value) {
		IDataCursor c = data.getCursor();
		Object old = IDataUtil.get(c, key);
		IDataUtil.put(c, key, value);
		c.destroy();
		return old;
	}

	/** Removes the first element with this key; returns its value. */
	public Object remove(String key) {
		IDataCursor c = data.getCursor();
		Object old = null;
		if (c.first(key)) {
			old = c.getValue();
			c.delete();
		}
		c.destroy();
		return old;
	}

	public boolean isEmpty() {
		IDataCursor c = data.getCursor();
		boolean empty = !c.first();
		c.destroy();
		return empty;
	}

	public String[] getValueKeys() {
		Vector<String> keys = new Vector<>();
		IDataCursor c = data.getCursor();
		while (c.next()) {
			keys.add(c.getKey());
		}
		c.destroy();
		return keys.toArray(new String[0]);
	}

	public Enumeration keys() {
		return new Vector<Object>(Arrays.asList((Object[]) getValueKeys())).elements();
	}

	/** A new Values holding the same pairs; the values themselves are shared. */
	@Override
	public Object clone() {
		return new Values(IDataUtil.clone(data));
	}

	/** Puts every pair of src into this one; returns this. */
	public Values copyFrom(Values src) {
		IDataCursor c = src.getCursor();
		while (c.next()) {
			put(c.getKey(), c.getValue());
		}
		c.destroy();
		return this;
	}
}
