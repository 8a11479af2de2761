package com.wm.util.text;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * String helpers.
 */
public class Strings {
	/** Null or "". */
	public static boolean isEmpty(String s) {
		return com.wm.util.Strings.isEmpty(s);
	}

	public static String cat(String... parts) {
		return com.wm.util.Strings.cat(parts);
	}

	/**
	 * The items of a comma-separated property value, trimmed, empty items left out; null for null.
	 * A list's toString form is read too: a leading "[" and a trailing "]" are dropped.
	 */
	public static String[] getPropertyValueAsStringArray(String value) {
		if (value == null) {
			return null;
		}
		value = value.trim();
		if (value.startsWith("[") && value.endsWith("]")) {
			value = value.substring(1, value.length() - 1);
		}
		return java.util.Arrays.stream(value.split(",")).map(String::trim).filter(s -> !s.isEmpty())
				.toArray(String[]::new);
	}

	/** The exception's text, with its stack trace when asked. */
	public static String getErrorText(Exception e, boolean withStack) {
		if (!withStack) {
			return e.toString();
		}
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
