package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.util.Values;

import java.util.List;

/**
 * A REST resource node; it keeps the document it was created from (restResource,
 * assocdoctypename, isjsonapi, uniqueidentifier, attributes, ...).
 */
public class NSRESTResource extends NSNode {
	public static final NSType TYPE = NSType.create("restResource");

	/** The data types an attribute of a resource may have. */
	public static List<String> supportedDataTypes = List.of("String", "Integer", "Long", "Double", "Boolean", "Date", "Object");

	private final Values data;

	protected NSRESTResource(Namespace ns, Values data) {
		super(ns, NodeData.getPackage(ns, data), NodeData.getName(data), NodeData.getType(data, TYPE));
		this.data = data;
	}

	public static NSRESTResource create(Namespace ns, IData data) {
		return new NSRESTResource(ns, (Values) Values.use(data).clone());
	}

	@Override
	public Values getValues() {
		return NodeData.merge(data, super.getValues());
	}
}
