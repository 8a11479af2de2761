package com.wm.lang.ns;

/**
 * A field of a document type.
 */
public abstract class NSField extends NSNode {
	public static final NSType TYPE = NSType.create("field");

	protected NSField(Namespace ns, NSPackage pkg, NSName name, NSType type) {
		super(ns, pkg, name, type);
	}
}
