package com.wm.lang.ns.openapi;

import com.wm.data.IData;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.NodeData;
import com.wm.util.Values;

/**
 * An OpenAPI provider descriptor node; it sets its own type and keeps the document it was created
 * from.
 */
public class NSProviderDescriptor extends NSNode implements APIDescriptor {
	public static final NSType TYPE = NSType.create("providerDescriptor");

	private final Values data;

	protected NSProviderDescriptor(Namespace ns, Values data) {
		super(ns, NodeData.getPackage(ns, data), NodeData.getName(data), TYPE);
		this.data = data;
	}

	public static NSProviderDescriptor create(Namespace ns, IData data) {
		return new NSProviderDescriptor(ns, (Values) Values.use(data).clone());
	}

	@Override
	public Values getValues() {
		return NodeData.merge(data, super.getValues());
	}
}
