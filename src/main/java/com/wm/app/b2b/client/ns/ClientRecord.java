package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.EventDescription;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * A client document type; the event description in its values makes it publishable.
 */
public class ClientRecord extends NSRecord {
	static final String KEY_EVENT_DESCRIPTION = "eventDescription";

	ClientRecord(Namespace ns, NSPackage pkg, NSName name) {
		super(ns, pkg, name);
	}

	/** True for a publishable record or record stub; false for any other node. */
	public static boolean isPublishableRecord(NSNode node) {
		if (node instanceof NSRecord)
			return ((NSRecord) node).isPublishable();
		return node instanceof NSRecordStub && ((NSRecordStub) node).isPublishableRecord();
	}

	@Override
	public void setValues(Values values) {
		super.setValues(values);
		Values ed = values.getValues(KEY_EVENT_DESCRIPTION);
		setEventDescription(ed == null ? null : EventDescription.create(ed));
	}

	@Override
	public Values getValues() {
		Values values = super.getValues();
		if (getEventDescription() != null)
			values.put(KEY_EVENT_DESCRIPTION, getEventDescription().getValues());
		return values;
	}
}
