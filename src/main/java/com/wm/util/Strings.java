package com.wm.util;

/**
 * String helpers.
 */
public class Strings {
	/** Null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Null or white space only. */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** The items of a comma-separated list, trimmed; null for null. */
	public static String[] parseCSL(String s) {
		if (s == null) {
			return null;
		}
		String[] items = s.split(",");
		for (int i = 0; i < items.length; i++) {
			items[i] = items[i].trim();
		}
		return items;
	}

	public static String cat(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			sb.append(p);
		}
		return sb.toString();
	}

	/** The text of the object, trimmed; null for null. */
	public static String getAsTrimmedString(Object o) {
		return o == null ? null : o.toString().trim();
	}
}
