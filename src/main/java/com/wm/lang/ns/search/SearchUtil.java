package com.wm.lang.ns.search;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Matching of search strings.
 */
public class SearchUtil {
	/**
	 * True when the search string, as a regular expression ignoring case, is found in the
	 * value; a search string that is no valid expression is looked for as plain text.
	 */
	public static boolean simpleMatches(String search, String value) {
		if (search == null || value == null)
			return false;
		try {
			return Pattern.compile(search, Pattern.CASE_INSENSITIVE).matcher(value).find();
		} catch (PatternSyntaxException e) {
			return value.toLowerCase().contains(search.toLowerCase());
		}
	}
}
