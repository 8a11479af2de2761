package com.wm.lang.flow;

import com.wm.util.Values;

/**
 * A LOOP step over the array at in-array, collecting into out-array.
 */
public class FlowLoop extends FlowElement {
	String inArray;
	String outArray;

	public FlowLoop(Values val) {
		super(val);
		type = "LOOP";
	}

	public String getInArray() {
		return inArray;
	}

	public void setInArray(String inArray) {
		this.inArray = inArray;
	}

	public String getOutArray() {
		return outArray;
	}

	public void setOutArray(String outArray) {
		this.outArray = outArray;
	}
}
