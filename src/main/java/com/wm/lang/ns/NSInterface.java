/*
 * Abstract base for folder nodes; subclasses pass package and name, while the type is fixed.
 */
package com.wm.lang.ns;

/**
 * A folder of the namespace.
 */
public abstract class NSInterface extends NSNode {
	public static final NSType TYPE = NSType.create("interface");

	protected NSInterface(Namespace ns, NSPackage pkg, NSName name) {
		super(ns, pkg, name, TYPE);
	}
}
