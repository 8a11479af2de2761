package com.wm.data;

/**
 * Reads and writes single keys of an IData, as Values does for its own pairs.
 */
public class ValuesEmulator {
	public static Object get(IData data, String key) {
		IDataCursor c = data.getCursor();
		Object v = IDataUtil.get(c, key);
		c.destroy();
		return v;
	}

	public static String getString(IData data, String key) {
		Object v = get(data, key);
		return v == null ? null : v.toString();
	}

	/** Replaces the first element with this key, or appends one. */
	public static void put(IData data, String key, Object value) {
		IDataCursor c = data.getCursor();
		IDataUtil.put(c, key, value);
		c.destroy();
	}
}
