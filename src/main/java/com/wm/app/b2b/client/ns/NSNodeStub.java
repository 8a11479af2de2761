package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSType;

public class NSNodeStub extends NSNode
{
	NSServiceType gSvcType;

	public NSNodeStub(NSPackage pkg, NSName nsName, NSType nodeType)
	{
		this(pkg, nsName, nodeType, null);
	}

	public NSNodeStub(NSPackage pkg, NSName nsName, NSType nodeType, NSServiceType svcType)
	{
		super(null, pkg, nsName, nodeType);
		this.gSvcType = svcType;

	}

	public final NSServiceType getServiceType()
	{
		return gSvcType;
	}

	//
	//Overriding equals
	//Since we need to match these stubs with "real" services.
	//
	public boolean equals(Object obj)
	{
		if(!(obj instanceof NSNode))
		{
			return false;
		}
		final NSNode n = (NSNode) obj;

		//null check
		if(n.getPackage() == null && getPackage() != null)
		{
			return false;
		}
		// Two null packages pass this check; otherwise the other node's package must equal this
		// one.
		if(n.getPackage() != null && !(n.getPackage().equals(getPackage())))
		{
			return false;
		}

		if(!(n.getNSName().equals(getNSName())))
		{
			return false;
		}

		if(!(n.getNodeTypeObj().equals(getNodeTypeObj())))
		{
			return false;
		}
		//special case
		if(n instanceof NSService)
		{
			// Service types are compared only when the other object is a real NSService, so two
			// stubs with different service types still match.
			final NSService s = (NSService) n;

			if(!(s.getServiceType().equals(getServiceType())))
			{
				return false;
			}
		}
		return true;
	}
}
