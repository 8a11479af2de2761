package com.wm.lang.ns;

import java.util.ArrayList;
import java.util.List;

import com.google.protobuf.Descriptors;
import com.wm.data.IData;
import com.wm.util.Values;

/**
 * A document type.
 */
public class NSRecord extends NSField {
	public static final NSType TYPE = NSType.create("record");

	static final String KEY_FIELDS = "rec_fields";

	/** The fields, in order. */
	private final List<NSField> fields = new ArrayList<>();

	{
		type = 2;
	}

	protected NSRecord(Namespace ns, NSPackage pkg, NSName name) {
		super(ns, pkg, name, TYPE);
	}

	public NSRecord(Namespace ns) {
		super(ns, null, null, TYPE);
	}

	/** A document type that carries an event description is publishable. */
	public boolean isPublishable() {
		return eventDescription != null;
	}

	EventDescription eventDescription;

	/** A record with an event description is publishable; null makes it not publishable. */
	public void setEventDescription(EventDescription eventDescription) {
		this.eventDescription = eventDescription;
	}

	public EventDescription getEventDescription() {
		return eventDescription;
	}

	/** The fields in order; an empty array when there are none. */
	public NSField[] getFields() {
		return fields.toArray(new NSField[0]);
	}

	/** Appends a field. */
	public void addField(NSField field) {
		fields.add(field);
	}

	/** The protocol buffers message type of this document type; null until set. */
	private Descriptors.Descriptor protoBufDescriptor;

	public Descriptors.Descriptor getProtoBufDescriptor() {
		return protoBufDescriptor;
	}

	public void setProtoBufDescriptor(Descriptors.Descriptor descriptor) {
		this.protoBufDescriptor = descriptor;
	}

	@Override
	public Values getValues() {
		Values v = super.getValues();
		IData[] list = new IData[fields.size()];
		for (int i = 0; i < list.length; i++)
			list[i] = fields.get(i).getValues();
		v.put(KEY_FIELDS, list);
		return v;
	}

	@Override
	public void setValues(Values values) {
		if (values == null)
			return;
		super.setValues(values);
		fields.clear();
		Object list = values.get(KEY_FIELDS);
		if (list instanceof IData[])
			for (IData d : (IData[]) list)
				addField(NSField.create(getNamespace(), Values.use(d)));
	}
}
