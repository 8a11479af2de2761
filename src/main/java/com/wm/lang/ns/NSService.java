package com.wm.lang.ns;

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
}
