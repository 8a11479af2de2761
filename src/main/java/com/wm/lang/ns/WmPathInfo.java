package com.wm.lang.ns;

import java.util.ArrayList;
import java.util.List;

/**
 * A wm path: the text and its items. The text is "/item/item...", each item being
 * <pre>
 *   name [ "(" n ")" | "{" n "}" ] [ ";" type ";" dim [ ";" nsName-or-javaType ] ] [ "[" index "]" [ "[" index "]" ] ]
 * </pre>
 * where "(n)" picks the (n+1)-th key with the name, "{n}" the entry at position n, and an index is
 * digits or a %variable% expression. "\" escapes a special character in a name. The leading "/"
 * may be left out, and so may the type part, which gives an untyped item.
 */
public class WmPathInfo {
	/** The path text. */
	public String path;
	protected WmPathItem[] items;

	protected WmPathInfo(String path, WmPathItem[] items) {
		this.path = path;
		this.items = items;
	}

	public WmPathItem[] getPathItems() {
		return items;
	}

	/** The text of one typed item. */
	public static String getPath(String name, int type, int dim) {
		return "/" + WmPathItem.escape(name) + ";" + type + ";" + dim;
	}

	/** The text of typed items; null when the arrays are null or of unequal lengths. */
	public static String getPath(String[] names, int[] types, int[] dims) {
		if (names == null || types == null || dims == null || names.length != types.length || names.length != dims.length)
			return null;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < names.length; i++)
			b.append(getPath(names[i], types[i], dims[i]));
		return b.toString();
	}

	/** The items of the path text, or null when it is null, empty or malformed. */
	public static WmPathItem[] parsePath(String path) {
		if (path == null || path.isEmpty())
			return null;
		List<WmPathItem> items = new ArrayList<>();
		int[] at = { path.charAt(0) == '/' ? 1 : 0 };
		while (true) {
			WmPathItem item = parseItem(path, at);
			if (item == null)
				return null;
			items.add(item);
			if (at[0] >= path.length())
				return items.toArray(new WmPathItem[0]);
			at[0]++; // the "/" before the next item
		}
	}

	private static WmPathItem parseItem(String s, int[] at) {
		WmPathItem item = new WmPathItem();
		int i = at[0], n = s.length();
		StringBuilder name = new StringBuilder();
		while (i < n && "/;[({".indexOf(s.charAt(i)) < 0) {
			if (s.charAt(i) == '\\' && ++i == n)
				return null;
			name.append(s.charAt(i++));
		}
		item.name = name.toString();
		item.pathType = name.length() == 0 ? 3 : 0;
		if (i < n && (s.charAt(i) == '(' || s.charAt(i) == '{')) {
			int end = s.indexOf(s.charAt(i) == '(' ? ')' : '}', i);
			Integer pos = end < 0 ? null : number(s.substring(i + 1, end));
			if (pos == null)
				return null;
			item.pathType = s.charAt(i) == '(' ? 2 : 1;
			item.position = pos;
			i = end + 1;
		}
		if (i < n && s.charAt(i) == ';') {
			int end = until(s, i + 1, ";[/");
			Integer type = number(s.substring(i + 1, end));
			if (type == null || end == n || s.charAt(end) != ';')
				return null;
			i = until(s, end + 1, ";[/");
			Integer dim = number(s.substring(end + 1, i));
			if (dim == null)
				return null;
			item.type = type;
			item.nodeDimension = dim;
			if (i < n && s.charAt(i) == ';') {
				end = until(s, i + 1, "[/");
				String extra = s.substring(i + 1, end);
				if (type == 4) {
					item.nsName = extra;
				} else {
					Integer javaType = number(extra);
					if (javaType == null)
						return null;
					item.javaType = javaType;
				}
				i = end;
			}
		}
		for (int k = 0; i < n && s.charAt(i) == '['; k++) {
			int end = i, depth = 0;
			for (; end < n; end++) {
				if (s.charAt(end) == '[')
					depth++;
				else if (s.charAt(end) == ']' && --depth == 0)
					break;
			}
			if (k == 2 || end == n || end == i + 1)
				return null;
			String index = s.substring(i + 1, end);
			int literal = index.chars().allMatch(Character::isDigit) && index.length() < 10 ? Integer.parseInt(index) : -2;
			String var = literal == -2 ? index : null;
			if (k == 0) {
				item.arrayIndex = literal;
				item.varArrayIndex = var;
			} else {
				item.tableIndex = literal;
				item.varTableIndex = var;
			}
			i = end + 1;
		}
		if (i < n && s.charAt(i) != '/')
			return null;
		at[0] = i;
		return item;
	}

	private static int until(String s, int i, String stops) {
		while (i < s.length() && stops.indexOf(s.charAt(i)) < 0)
			i++;
		return i;
	}

	private static Integer number(String text) {
		try {
			return Integer.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
