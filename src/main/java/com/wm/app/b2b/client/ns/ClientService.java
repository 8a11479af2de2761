/*
 * A service node holding the ContextWrapper its server is reached through, stored as given without
 * a null check; NSNodeFactory falls back to create when the namespace makes no service of its own.
 */
package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;

/**
 * A client service node, with the connection its server is reached through.
 */
public class ClientService extends NSService {
	final ContextWrapper context;

	protected ClientService(NSQuery ns, NSPackage pkg, NSName name, NSServiceType type, ContextWrapper context) {
		super(ns, pkg, name, type);
		this.context = context;
	}

	public static ClientService create(NSQuery ns, NSPackage pkg, NSName name, NSServiceType type, ContextWrapper context) {
		return new ClientService(ns, pkg, name, type, context);
	}
}
