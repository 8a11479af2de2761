package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.EventDescription;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;

/**
 * Stands in for a document type.
 */
public class NSRecordStub extends NSNodeStub
{
	public NSRecordStub(NSPackage pkg, NSName nsName, NSType nodeType)
	{
		super(pkg, nsName, nodeType);
	}

	/** Publishable when the listing gives the record an event description. */
	public boolean isPublishableRecord()
	{
		return eventDescription != null;
	}

	EventDescription eventDescription;
	Boolean notificationRecord;
	Boolean xmlRecord;
	Boolean json;
	Byte role;

	/** An event description makes the record publishable; null makes it not publishable. */
	public void setEventDescription(EventDescription eventDescription)
	{
		this.eventDescription = eventDescription;
	}

	public void setNotificationRecordFlag(Boolean notificationRecord)
	{
		this.notificationRecord = notificationRecord;
	}

	public void setXmlRecordFlag(Boolean xmlRecord)
	{
		this.xmlRecord = xmlRecord;
	}

	public void setIsJson(Boolean json)
	{
		this.json = json;
	}

	public void setRole(Byte role)
	{
		this.role = role;
	}
}
