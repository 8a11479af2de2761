package com.wm.lang.ns.rest;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

/**
 * One attribute of a REST resource: name, data type, and an optional format and description.
 */
public class RestResourceAttribute {
	private final String name;
	private final String type;
	private final String format;
	private final String description;

	public RestResourceAttribute(String name, String type, String format, String description) {
		this.name = name;
		this.type = type;
		this.format = format;
		this.description = description;
	}

	public IData getIData() {
		return IDataFactory.create(new Object[][] {{"name", name}, {"type", type}, {"format", format},
				{"description", description}});
	}
}
