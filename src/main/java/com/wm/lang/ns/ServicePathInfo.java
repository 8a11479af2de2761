package com.wm.lang.ns;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A path to a location inside a service: a version header, then one item per level,
 * <pre>
 *   tag " " number ( "/" type "[" index "]" [ "=" attrPath ] )*
 * </pre>
 * with type and attrPath URL-encoded, so that "/" never appears in them raw.
 */
public abstract class ServicePathInfo {
	private static final Pattern ITEM = Pattern.compile("([^\\[]*)\\[(-?\\d+)\\](?:=(.*))?");

	/**
	 * One level of a service path: an element's type and its position among its parent's
	 * children (-1 when not found), or an attribute's name with index -2 and an optional path
	 * inside the attribute.
	 */
	public static class ServicePathItem {
		private final String type;
		private final int index;
		private final String attrPath;

		public ServicePathItem(String type, int index, String attrPath) {
			this.type = type;
			this.index = index;
			this.attrPath = attrPath;
		}

		public String getType() {
			return type;
		}

		public int getIndex() {
			return index;
		}

		public String getAttrPath() {
			return attrPath;
		}

		@Override
		public String toString() {
			return "/" + URLEncoder.encode(String.valueOf(type), StandardCharsets.UTF_8) + "[" + index + "]"
					+ (attrPath == null ? "" : "=" + URLEncoder.encode(attrPath, StandardCharsets.UTF_8));
		}
	}

	protected abstract String getVersionTag();

	protected abstract String getVersionNumber();

	/** The header every path of this kind starts with. */
	public String createVersion() {
		return getVersionTag() + " " + getVersionNumber();
	}

	/** The items of a path; null when it has another header or a malformed item. */
	public ServicePathItem[] parsePath(String path) {
		String version = createVersion();
		if (path == null || !path.startsWith(version) || (path.length() > version.length() && path.charAt(version.length()) != '/'))
			return null;
		List<ServicePathItem> items = new ArrayList<>();
		if (path.length() > version.length()) {
			for (String part : path.substring(version.length() + 1).split("/", -1)) {
				Matcher m = ITEM.matcher(part);
				if (!m.matches())
					return null;
				items.add(new ServicePathItem(URLDecoder.decode(m.group(1), StandardCharsets.UTF_8), Integer.parseInt(m.group(2)),
						m.group(3) == null ? null : URLDecoder.decode(m.group(3), StandardCharsets.UTF_8)));
			}
		}
		return items.toArray(new ServicePathItem[0]);
	}
}
