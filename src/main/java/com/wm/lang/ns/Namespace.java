package com.wm.lang.ns;

import com.wm.data.IData;

/**
 * A namespace: the packages and nodes of a server.
 */
public abstract class Namespace {
	/** The package of that name, or null. */
	public abstract NSPackage getPackage(String name);

	// What a namespace can do beyond looking up packages; one that cannot do it refuses.

	public NSInterface getRootNode() { throw new UnsupportedOperationException(); }

	public NSNode getNode(NSName name) { throw new UnsupportedOperationException(); }

	public void putNode(NSNode node) { throw new UnsupportedOperationException(); }

	public void putNode(NSNode node, boolean unlock) { throw new UnsupportedOperationException(); }

	public IData makeNode(NSNode node) { throw new UnsupportedOperationException(); }

	public boolean nodeExists(NSName name) { throw new UnsupportedOperationException(); }

	public void deleteNode(NSNode node) { throw new UnsupportedOperationException(); }

	public boolean registerRecord(NSRecord record) throws NSException { throw new UnsupportedOperationException(); }

	public boolean registerSchema(NSSchema schema) throws NSException { throw new UnsupportedOperationException(); }

	public boolean registerField(NSField field) throws NSException { throw new UnsupportedOperationException(); }

	public NSService createService(NSPackage pkg, NSName name, NSServiceType type) { throw new UnsupportedOperationException(); }

	public NSInterface createInterface(NSPackage pkg, NSName name) { throw new UnsupportedOperationException(); }

	public NSPackage[] getAllPackages() { throw new UnsupportedOperationException(); }

	public NSPackage createPackage(String name) { throw new UnsupportedOperationException(); }
}
