package com.wm.lang.ns;

/**
 * The kind of a service: "flow", "java" or "spec", with a subtype.
 */
public class NSServiceType extends NSType {
	protected NSServiceType(String svcType, String svcSubType) {
		super(svcType, svcSubType);
	}

	public static NSServiceType create(String svcType, String svcSubType) {
		return new NSServiceType(svcType, svcSubType);
	}

	public boolean isFlowService() {
		return "flow".equals(getType());
	}

	public boolean isJavaService() {
		return "java".equals(getType());
	}

	public boolean isSpecService() {
		return "spec".equals(getType());
	}
}
