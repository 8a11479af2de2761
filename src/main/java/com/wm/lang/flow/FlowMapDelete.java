package com.wm.lang.flow;

import com.wm.util.Values;

/**
 * A MAPDELETE rule: the pipeline path it drops.
 */
public class FlowMapDelete extends FlowElement {
	String field;

	public FlowMapDelete(Values val) {
		super(val);
		type = "MAPDELETE";
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}
}
