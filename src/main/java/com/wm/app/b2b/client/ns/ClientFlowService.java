/*
 * A service node whose type is fixed to "flow" when constructed; the connection passes through to
 * ClientService, which holds it for invoking the server.
 */
package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSServiceType;

/**
 * A client flow service node.
 */
public class ClientFlowService extends ClientService {
	protected ClientFlowService(NSQuery ns, NSPackage pkg, NSName name, ContextWrapper context) {
		super(ns, pkg, name, NSServiceType.create("flow", null), context);
	}

	public static ClientFlowService create(NSQuery ns, NSPackage pkg, NSName name, ContextWrapper context) {
		return new ClientFlowService(ns, pkg, name, context);
	}
}
