package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A client folder; it holds the children listed in it, by name. Creating one calls no server.
 */
public class ClientInterface extends NSInterface {
	private final Map<NSName, NSNode> children = new ConcurrentHashMap<>();

	protected ClientInterface(NSQuery ns, NSPackage pkg, NSName name) {
		super(ns, pkg, name);
	}

	public static ClientInterface create(NSQuery ns, NSName name) {
		return new ClientInterface(ns, null, name);
	}

	public static ClientInterface create(NSQuery ns, NSPackage pkg, NSName name) {
		return new ClientInterface(ns, pkg, name);
	}

	/** Adds the child, or replaces the one of the same name. */
	public void insertNode(NSNode node) {
		children.put(node.getNSName(), node);
	}
}
