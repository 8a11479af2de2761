package com.wm.lang.flow;

import com.wm.lang.ns.NSName;
import com.wm.util.Values;

/**
 * The root of a flow: the service's steps are its children.
 */
public class FlowRoot extends FlowElement {
	NSName nsName;

	public FlowRoot(Values val) {
		super(val);
		type = "FLOW";
	}

	/** The name of the service the flow belongs to. */
	public NSName getNSName() {
		return nsName;
	}

	public void setNSName(NSName nsName) {
		this.nsName = nsName;
	}
}
