package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.lang.ns.rsd.RESTApplicationInfo;
import com.wm.lang.ns.rsd.RESTGeneralInfo;
import com.wm.util.Values;

/**
 * A REST descriptor node; it keeps the document it was created from.
 */
public class NSRESTDescriptor extends NSNode {
	public static final NSType TYPE = NSType.create("restDescriptor");

	private final Values data;
	private RESTApplicationInfo appInfo;
	private RESTGeneralInfo generalInfo;

	protected NSRESTDescriptor(Namespace ns, Values data) {
		super(ns, NodeData.getPackage(ns, data), NodeData.getName(data), NodeData.getType(data, TYPE));
		this.data = data;
	}

	/** An unsaved descriptor from node_nsName, node_pkg, node_type and the other keys of data. */
	public static NSRESTDescriptor create(Namespace ns, IData data) {
		return new NSRESTDescriptor(ns, (Values) Values.use(data).clone());
	}

	public void setAppInfo(RESTApplicationInfo appInfo) {
		this.appInfo = appInfo;
	}

	public void setGeneralInfo(RESTGeneralInfo generalInfo) {
		this.generalInfo = generalInfo;
	}

	@Override
	public Values getValues() {
		return NodeData.merge(data, super.getValues());
	}
}
