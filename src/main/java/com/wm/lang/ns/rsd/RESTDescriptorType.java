package com.wm.lang.ns.rsd;

/**
 * The kinds of REST descriptor that can be created.
 */
public enum RESTDescriptorType {
	LEGACY_RAD, RESTV2_RAD, SWAGGER_RAD
}
