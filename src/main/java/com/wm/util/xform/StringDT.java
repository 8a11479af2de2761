package com.wm.util.xform;

import com.google.common.html.HtmlEscapers;

/**
 * Strings as markup text.
 */
public class StringDT {
	/** The text with the characters special to HTML and XML escaped, e.g. &amp;lt; for &lt;. */
	public static String HTMLEncode(String text) {
		return HtmlEscapers.htmlEscaper().escape(text);
	}
}
