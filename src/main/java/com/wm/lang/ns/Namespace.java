package com.wm.lang.ns;

/**
 * A namespace: the packages and nodes of a server.
 */
public abstract class Namespace {
	/** The package of that name, or null. */
	public abstract NSPackage getPackage(String name);
}
