package com.wm.lang.ns;

/**
 * A document type.
 */
public abstract class NSRecord extends NSField {
	public static final NSType TYPE = NSType.create("record");

	/** Set for a document type that carries an event description, which makes it publishable. */
	boolean publishable;

	protected NSRecord(Namespace ns, NSPackage pkg, NSName name) {
		super(ns, pkg, name, TYPE);
	}

	public boolean isPublishable() {
		return publishable;
	}

	EventDescription eventDescription;

	/** A record with an event description is publishable; null makes it not publishable. */
	public void setEventDescription(EventDescription eventDescription) {
		this.eventDescription = eventDescription;
		this.publishable = eventDescription != null;
	}

	public EventDescription getEventDescription() {
		return eventDescription;
	}
}
