package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSTriggerType;
import com.wm.lang.ns.NodeData;
import com.wm.util.Values;

/**
 * A client trigger node of one of the trigger types; it keeps the values it was given (the
 * trigger document and enabled flags) and writes its type under trigger_type.
 */
public abstract class ClientTrigger extends NSTrigger {
	private Values data;
	private NSTriggerType triggerType;

	protected ClientTrigger(NSQuery ns, IData data) {
		super(ns, NodeData.getPackage(ns, Values.use(data)), NodeData.getName(Values.use(data)));
		keep(Values.use(data));
	}

	private void keep(Values values) {
		data = (Values) values.clone();
		triggerType = NSTriggerType.create(values);
	}

	@Override
	public void setValues(Values values) {
		super.setValues(values);
		keep(values);
	}

	@Override
	public Values getValues() {
		Values values = NodeData.merge(data, super.getValues());
		values.put("trigger_type", triggerType.getType());
		return values;
	}
}
