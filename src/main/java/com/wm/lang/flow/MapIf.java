package com.wm.lang.flow;

import com.wm.lang.ns.NSRecord;

/**
 * A map rule: prepared against the source and target document types, and checked.
 */
public interface MapIf {
	void init(NSRecord source, NSRecord target);

	boolean isValid();
}
