package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.NodeData;
import com.wm.util.Values;

/**
 * A client node of a type without a class of its own; it keeps all the values it was given.
 */
class ClientNode extends NSNode {
	private Values data;

	ClientNode(Namespace ns, NSPackage pkg, NSName name, NSType type) {
		super(ns, pkg, name, type);
		data = new Values();
	}

	@Override
	public void setValues(Values values) {
		super.setValues(values);
		data = (Values) values.clone();
	}

	@Override
	public Values getValues() {
		return NodeData.merge(data, super.getValues());
	}
}
