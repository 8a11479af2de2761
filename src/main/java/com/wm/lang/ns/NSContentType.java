/*
 * Abstract base for content type nodes; its constructor always gives them the shared TYPE.
 */
package com.wm.lang.ns;

/**
 * A content type node.
 */
public abstract class NSContentType extends NSNode {
	public static final NSType TYPE = NSType.create("contenttype");

	protected NSContentType(Namespace ns, NSPackage pkg, NSName name) {
		super(ns, pkg, name, TYPE);
	}
}
