package com.wm.lang.ns;

import com.wm.util.Values;

/**
 * The kind of a service: "flow", "java", "spec" or "referenceData", with a subtype.
 */
public class NSServiceType extends NSType {
	protected NSServiceType(String svcType, String svcSubType) {
		super(svcType, svcSubType);
	}

	public static NSServiceType create(String svcType, String svcSubType) {
		return new NSServiceType(svcType, svcSubType);
	}

	/** The type under svc_type and svc_subtype of a node's values. */
	public static NSServiceType create(Values nodeValues) {
		return create(nodeValues.getString("svc_type"), nodeValues.getString("svc_subtype"));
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

	public boolean isRefDataService() {
		return "referenceData".equals(getType());
	}
}
