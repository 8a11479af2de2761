package com.wm.lang.ns;

/**
 * A web service descriptor node.
 */
public abstract class NSWSDescriptor extends NSNode {
	public static final NSType TYPE = NSType.create("webServiceDescriptor");

	protected NSWSDescriptor(Namespace ns, NSPackage pkg, NSName name) {
		super(ns, pkg, name, TYPE);
	}
}
