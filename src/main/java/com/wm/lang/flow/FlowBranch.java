package com.wm.lang.flow;

import com.wm.util.Values;

/**
 * A BRANCH step on the value at its switch path.
 */
public class FlowBranch extends FlowElement {
	String branchSwitch;

	public FlowBranch(Values val) {
		super(val);
		type = "BRANCH";
	}

	public String getBranchSwitch() {
		return branchSwitch;
	}

	public void setBranchSwitch(String branchSwitch) {
		this.branchSwitch = branchSwitch;
	}
}
