/*
 * Abstract base for schema nodes, all typed with the one shared TYPE.
 */
package com.wm.lang.ns;

/**
 * A schema node.
 */
public abstract class NSSchema extends NSNode {
	public static final NSType TYPE = NSType.create("schema");

	protected NSSchema(Namespace ns, NSPackage pkg, NSName name) {
		super(ns, pkg, name, TYPE);
	}
}
