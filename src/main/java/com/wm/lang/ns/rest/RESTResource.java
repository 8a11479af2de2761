package com.wm.lang.ns.rest;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

/**
 * The description of a REST resource, named after the resource's full name.
 */
public class RESTResource {
	private final String name;

	public RESTResource(String fullName) {
		this.name = fullName;
	}

	public IData getIData() {
		return IDataFactory.create(new Object[][] {{"name", name}});
	}
}
