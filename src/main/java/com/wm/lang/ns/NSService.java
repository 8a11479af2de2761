package com.wm.lang.ns;

import com.wm.util.Values;

/**
 * A service node; its service type tells what kind of service it is.
 */
public abstract class NSService extends NSNode {
	public static final NSType TYPE = NSType.create("service");

	private final NSServiceType serviceType;

	protected NSService(Namespace ns, NSPackage pkg, NSName name, NSServiceType serviceType) {
		super(ns, pkg, name, TYPE);
		this.serviceType = serviceType;
	}

	public NSServiceType getServiceType() {
		return serviceType;
	}

	/** The node's values with its service type under svc_type and svc_subtype. */
	@Override
	public Values getValues() {
		Values values = super.getValues();
		if (serviceType != null) {
			values.put("svc_type", serviceType.getType());
			values.put("svc_subtype", serviceType.getSubType());
		}
		return values;
	}
}
