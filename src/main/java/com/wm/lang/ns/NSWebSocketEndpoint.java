/*
 * Abstract base for web socket endpoint nodes; the constructor always sets their type to TYPE.
 */
package com.wm.lang.ns;

/**
 * A web socket endpoint node.
 */
public abstract class NSWebSocketEndpoint extends NSNode {
	public static final NSType TYPE = NSType.create("webSocketEndpoint");

	protected NSWebSocketEndpoint(Namespace ns, NSPackage pkg, NSName name) {
		super(ns, pkg, name, TYPE);
	}
}
