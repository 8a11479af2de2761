package com.wm.lang.ns;

/**
 * A reference from one node to a node it depends on.
 */
public class NSReference {
	public static final NSReference[] REFERENCE_NONE = new NSReference[0];
}
