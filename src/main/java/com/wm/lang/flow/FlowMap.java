package com.wm.lang.flow;

import com.wm.util.Values;

/**
 * A MAP step: its children are the map rules (MAPSET, MAPCOPY, MAPDELETE).
 */
public class FlowMap extends FlowElement {
	public FlowMap(Values val) {
		super(val);
		type = "MAP";
	}
}
