package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * A web service descriptor node.
 */
public abstract class NSWSDescriptor extends NSNode {
	public static final NSType TYPE = NSType.create("webServiceDescriptor");

	protected NSWSDescriptor(Namespace ns, NSPackage pkg, NSName name) {
		super(ns, pkg, name, TYPE);
	}

	/** The descriptor version a new descriptor is written in. */
	public static final String CURRENT_VERSION = "1.0";

	/** An unsaved descriptor from node_nsName, node_pkg, node_type and the other keys of data. */
	public static NSWSDescriptor create(Namespace ns, IData data) {
		final Values kept = (Values) Values.use(data).clone();
		return new NSWSDescriptor(ns, NodeData.getPackage(ns, kept), NodeData.getName(kept)) {
			@Override
			public Values getValues() {
				return NodeData.merge(kept, super.getValues());
			}
		};
	}
}
