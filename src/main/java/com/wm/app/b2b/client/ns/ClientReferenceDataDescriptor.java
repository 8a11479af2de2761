/*
 * A service node whose type is fixed to "referenceData" when constructed; like ClientFlowService,
 * it leaves the connection to ClientService, which keeps it for reaching the server.
 */
package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSServiceType;

/**
 * A client reference data service node.
 */
public class ClientReferenceDataDescriptor extends ClientService {
	protected ClientReferenceDataDescriptor(NSQuery ns, NSPackage pkg, NSName name, ContextWrapper context) {
		super(ns, pkg, name, NSServiceType.create("referenceData", null), context);
	}

	public static ClientReferenceDataDescriptor create(NSQuery ns, NSPackage pkg, NSName name, ContextWrapper context) {
		return new ClientReferenceDataDescriptor(ns, pkg, name, context);
	}
}
