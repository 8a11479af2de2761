package com.wm.lang.flow;

import com.wm.util.Values;

/**
 * An INVOKE step, with the maps applied to the pipeline before and after the call.
 */
public class FlowInvoke extends FlowElement {
	FlowMap inputMap;
	FlowMap outputMap;

	public FlowInvoke(Values val) {
		super(val);
		type = "INVOKE";
	}

	@Override
	public FlowMap getInputMap() {
		return inputMap;
	}

	@Override
	public FlowMap getOutputMap() {
		return outputMap;
	}

	@Override
	public void setInputMap(FlowMap map) {
		inputMap = map;
		if (map != null)
			map.parent = this;
	}

	@Override
	public void setOutputMap(FlowMap map) {
		outputMap = map;
		if (map != null)
			map.parent = this;
	}
}
