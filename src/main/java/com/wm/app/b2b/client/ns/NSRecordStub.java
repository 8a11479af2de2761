package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;

/**
 * Stands in for a document type.
 */
public class NSRecordStub extends NSNodeStub
{
	/** Set when the listing gives the record an event description, which makes it publishable. */
	boolean publishable;

	public NSRecordStub(NSPackage pkg, NSName nsName, NSType nodeType)
	{
		super(pkg, nsName, nodeType);
	}

	public boolean isPublishableRecord()
	{
		return publishable;
	}
}
