package com.wm.lang.ns;

import java.io.Serializable;

/**
 * The full name of a namespace node, "folder.sub:node"; a folder's own name has no ':'.
 * Names are equal when their full names are.
 */
public class NSName implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String fullName;
	private final String nodeName;

	private NSName(String fullName, String nodeName) {
		this.fullName = fullName;
		this.nodeName = nodeName;
	}

	/**
	 * Parses a full name; null for null, empty text, more than one ':' or an empty part.
	 */
	public static NSName create(String fullName) {
		if (fullName == null || fullName.isEmpty())
			return null;
		int colon = fullName.indexOf(':');
		if (colon >= 0) {
			if (colon == 0 || colon == fullName.length() - 1 || fullName.indexOf(':', colon + 1) >= 0)
				return null;
			return new NSName(fullName, fullName.substring(colon + 1));
		}
		return new NSName(fullName, fullName.substring(fullName.lastIndexOf('.') + 1));
	}

	/** The name of node in folder ifc, "ifc:node". */
	public static NSName create(String ifc, String node) {
		return create(ifc + ":" + node);
	}

	/** The folder part before ':', or a folder's own full name. */
	public String getInterfaceName() {
		int colon = fullName.indexOf(':');
		return colon < 0 ? fullName : fullName.substring(0, colon);
	}

	public String getFullName() {
		return fullName;
	}

	/** The part after ':', or the last folder of a folder's name. */
	public String getNodeName() {
		return nodeName;
	}

	@Override
	public String toString() {
		return fullName;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NSName && ((NSName) o).fullName.equals(fullName);
	}

	@Override
	public int hashCode() {
		return fullName.hashCode();
	}
}
