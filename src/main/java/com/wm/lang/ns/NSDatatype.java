/*
 * Abstract base for datatype nodes, all typed with the one shared TYPE.
 */
package com.wm.lang.ns;

/**
 * A datatype node.
 */
public abstract class NSDatatype extends NSNode {
	public static final NSType TYPE = NSType.create("datatype");

	protected NSDatatype(Namespace ns, NSPackage pkg, NSName name) {
		super(ns, pkg, name, TYPE);
	}
}
