package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;
import com.wm.util.Values;

/**
 * Stands in for a web service descriptor, keeping the values it was listed with.
 */
public class NSWSDescriptorStub extends NSNodeStub
{
	final Values values;

	public NSWSDescriptorStub(NSPackage pkg, NSName nsName, NSType nodeType, Values values)
	{
		super(pkg, nsName, nodeType);
		this.values = values;
	}
}
