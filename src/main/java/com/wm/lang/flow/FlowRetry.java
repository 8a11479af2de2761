package com.wm.lang.flow;

import com.wm.util.Values;

/**
 * A REPEAT step: how often it retries and the pause between tries, as text.
 */
public class FlowRetry extends FlowElement {
	String count;
	String backoff;

	public FlowRetry(Values val) {
		super(val);
		type = "RETRY";
	}

	public String getCountString() {
		return count;
	}

	public void setCountString(String count) {
		this.count = count;
	}

	public String getBackoffString() {
		return backoff;
	}

	public void setBackoffString(String backoff) {
		this.backoff = backoff;
	}
}
