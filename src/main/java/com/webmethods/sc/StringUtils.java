package com.webmethods.sc;

/**
 * String helpers.
 */
public class StringUtils {
	/** Not null and not "". */
	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
