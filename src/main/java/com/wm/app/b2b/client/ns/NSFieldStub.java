/*
 * A node stub for a field that also carries a role byte, null until setRole is called.
 */
package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;

/**
 * Stands in for a field.
 */
public class NSFieldStub extends NSNodeStub
{
	Byte role;

	public NSFieldStub(NSPackage pkg, NSName nsName, NSType nodeType)
	{
		super(pkg, nsName, nodeType);
	}

	public void setRole(Byte role)
	{
		this.role = role;
	}
}
