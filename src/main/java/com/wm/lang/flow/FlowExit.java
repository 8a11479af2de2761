/*
 * Holds an EXIT step's failure message, name and instance beside the attributes FlowElement loads;
 * the inherited load does not read the three failure fields, so they stay null until their setters
 * are called.
 */
package com.wm.lang.flow;

import com.wm.util.Values;

/**
 * An EXIT step, and the failure it signals.
 */
public class FlowExit extends FlowElement {
	String failureMessage;
	String failureName;
	String failureInstance;

	public FlowExit(Values val) {
		super(val);
		// Set after super(val) has loaded the values, so "EXIT" replaces any type they held.
		type = "EXIT";
	}

	public String getFailureMessage() {
		return failureMessage;
	}

	public void setFailureMessage(String failureMessage) {
		this.failureMessage = failureMessage;
	}

	public String getFailureName() {
		return failureName;
	}

	public void setFailureName(String failureName) {
		this.failureName = failureName;
	}

	public String getFailureInstance() {
		return failureInstance;
	}

	public void setFailureInstance(String failureInstance) {
		this.failureInstance = failureInstance;
	}
}
