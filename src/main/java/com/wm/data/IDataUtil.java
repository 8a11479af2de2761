package com.wm.data;

import java.io.IOException;

/**
 * Static helpers over IData cursors. A cursor argument is any cursor open on the target.
 */
public class IDataUtil {
	/** The value of the first element with this key, or null. */
	public static Object get(IDataCursor c, String key) {
		return c.first(key) ? c.getValue() : null;
	}

	/** The first element with this key as a String, or null. */
	public static String getString(IDataCursor c, String key) {
		Object v = get(c, key);
		return v == null ? null : v.toString();
	}

	/** True for Boolean.TRUE or "true" in any case. */
	public static boolean getBoolean(IDataCursor c, String key) {
		Object v = get(c, key);
		return Boolean.TRUE.equals(v) || (v instanceof String && ((String) v).equalsIgnoreCase("true"));
	}

	/** The value at the cursor's current position when it is an IData, else null. */
	public static IData getIData(IDataCursor c) {
		Object v = c.getValue();
		return v instanceof IData ? (IData) v : null;
	}

	/** Replaces the first element with this key, or appends one at the end. */
	public static void put(IDataCursor c, String key, Object value) {
		if (c.first(key)) {
			c.setValue(value);
		} else {
			c.last();
			c.insertAfter(key, value);
		}
	}

	/** A copy of the pairs; the values themselves are shared. */
	public static IData clone(IData src) {
		IData copy = IDataFactory.create();
		IDataCursor out = copy.getCursor();
		IDataCursor in = src.getCursor();
		while (in.next()) {
			out.insertAfter(in.getKey(), in.getValue());
		}
		in.destroy();
		out.destroy();
		return copy;
	}

	/** A copy in which nested IData and IData[] values are copied too. */
	public static IData deepClone(IData src) throws IOException {
		if (src == null) {
			return null;
		}
		IData copy = IDataFactory.create();
		IDataCursor out = copy.getCursor();
		IDataCursor in = src.getCursor();
		while (in.next()) {
			Object v = in.getValue();
			if (v instanceof IData) {
				v = deepClone((IData) v);
			} else if (v instanceof IData[]) {
				IData[] a = ((IData[]) v).clone();
				for (int i = 0; i < a.length; i++) {
					a[i] = deepClone(a[i]);
				}
				v = a;
			}
			out.insertAfter(in.getKey(), v);
		}
		in.destroy();
		out.destroy();
		return copy;
	}
}
