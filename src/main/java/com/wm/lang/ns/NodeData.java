package com.wm.lang.ns;

import com.wm.util.Values;

/**
 * Reads the node keys of the document a node is created from, where the package may be given as
 * an NSPackage or by name, and the name and type as objects or as text.
 */
public final class NodeData {
	private NodeData() {
	}

	/** node_pkg itself when it is a package, else the package of that name in ns. */
	public static NSPackage getPackage(Namespace ns, Values data) {
		Object pkg = data.get(NSNode.KEY_NSN_PACKAGE);
		if (pkg instanceof NSPackage || pkg == null || ns == null)
			return (NSPackage) pkg;
		return ns.getPackage(pkg.toString());
	}

	public static NSName getName(Values data) {
		return NSName.create(data.getString(NSNode.KEY_NSN_NSNAME));
	}

	/** node_type with node_subtype, or def when there is no node_type. */
	public static NSType getType(Values data, NSType def) {
		String type = data.getString(NSNode.KEY_NSN_TYPE);
		return type == null ? def : NSType.create(type, data.getString(NSNode.KEY_NSN_SUB_TYPE));
	}

	/** The kept document with the node's own values over it. */
	public static Values merge(Values kept, Values own) {
		return ((Values) kept.clone()).copyFrom(own);
	}
}
