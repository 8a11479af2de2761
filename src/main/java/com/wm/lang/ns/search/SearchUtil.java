package com.wm.lang.ns.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;

/**
 * Matching of search strings and of pipeline paths.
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

	private static final Pattern VARIABLE = Pattern.compile("%([^%]+)%");

	/**
	 * The variable paths in the text, that is the text between each pair of "%"; with
	 * withDelimiters the "%" are kept. An empty list for null.
	 */
	public static List<String> getPathFromExpression(String expr, boolean withDelimiters) {
		List<String> paths = new ArrayList<>();
		for (Matcher m = VARIABLE.matcher(expr == null ? "" : expr); m.find();)
			paths.add(withDelimiters ? m.group() : m.group(1));
		return paths;
	}

	/** True when the search string matches the name of an item of the path, or the text itself when it does not parse. */
	public static boolean matchInPath(String search, String path) {
		WmPathItem[] items = WmPathInfo.parsePath(path);
		if (items == null)
			return simpleMatches(search, path);
		for (WmPathItem item : items)
			if (simpleMatches(search, item.getName()))
				return true;
		return false;
	}

	/**
	 * full when the items of prefix match its leading items: same names, and the same type and
	 * dimension where both state them; array indexes must agree too, except on the arrays looped
	 * over (given as untyped paths such as "/doc/items"). Otherwise "".
	 */
	public static String pathMatcher(String full, String prefix, Set<String> loopArrays) {
		WmPathItem[] f = WmPathInfo.parsePath(full), p = WmPathInfo.parsePath(prefix);
		if (f == null || p == null || p.length > f.length)
			return "";
		StringBuilder at = new StringBuilder();
		for (int i = 0; i < p.length; i++) {
			WmPathItem a = f[i], b = p[i];
			at.append('/').append(a.getName());
			boolean types = a.getType() == -1 || b.getType() == -1 || a.getType() == b.getType()
					|| (NSField.isRecordType(a.getType()) && NSField.isRecordType(b.getType()));
			boolean dims = a.getNodeDimension() == -1 || b.getNodeDimension() == -1 || a.getNodeDimension() == b.getNodeDimension();
			boolean index = a.getArrayIndex() == -1 || b.getArrayIndex() == -1 || (loopArrays != null && loopArrays.contains(at.toString()))
					|| (a.getArrayIndex() == b.getArrayIndex() && Objects.equals(a.getVarArrayIndex(), b.getVarArrayIndex()));
			if (!Objects.equals(a.getName(), b.getName()) || !types || !dims || !index)
				return "";
		}
		return full;
	}

	/** For each WmPathItem[] in the list, its path text; an empty list for null. */
	public static List<String> getPathFromObjectList(Object[] list) {
		List<String> paths = new ArrayList<>();
		for (Object o : list == null ? new Object[0] : list)
			if (o instanceof WmPathItem[])
				paths.add(join((WmPathItem[]) o));
		return paths;
	}

	/**
	 * The variable path, typed from the service signature as far as it resolves there, when the
	 * search path is a prefix of it (see pathMatcher); otherwise "".
	 */
	public static String matchExpressions(String varPath, String searchPath, NSRecord svcSignature, Set<String> loopArrays) {
		WmPathItem[] items = WmPathInfo.parsePath(varPath);
		if (items != null && svcSignature != null) {
			NSRecordWmPathProcessor.typeItems(svcSignature, items);
			varPath = join(items);
		}
		return pathMatcher(varPath, searchPath, loopArrays);
	}

	private static String join(WmPathItem[] items) {
		StringBuilder b = new StringBuilder();
		for (WmPathItem item : items)
			b.append(item);
		return b.toString();
	}
}
