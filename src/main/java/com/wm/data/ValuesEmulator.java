package com.wm.data;

import com.wm.util.Values;

/**
 * Reads and writes single keys of an IData, as Values does for its own pairs.
 */
public class ValuesEmulator {
	public static Object get(IData data, String key) {
		return Values.use(data).get(key);
	}

	public static String getString(IData data, String key) {
		return Values.use(data).getString(key);
	}

	/** Replaces the first element with this key, or appends one. */
	public static void put(IData data, String key, Object value) {
		Values.use(data).put(key, value);
	}
}
