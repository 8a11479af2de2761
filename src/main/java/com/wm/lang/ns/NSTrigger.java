/*
 * Abstract base for trigger nodes, all typed with the shared TYPE.
 */
package com.wm.lang.ns;

/**
 * A trigger node.
 */
public abstract class NSTrigger extends NSNode {
	/**
	 * Its subtype is unknown, so it equals any NSType with this main type.
	 */
	public static final NSType TYPE = NSType.create("webMethods/trigger");

	protected NSTrigger(Namespace ns, NSPackage pkg, NSName name) {
		super(ns, pkg, name, TYPE);
	}
}
