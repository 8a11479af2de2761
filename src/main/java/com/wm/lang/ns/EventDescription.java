package com.wm.lang.ns;

import com.wm.util.Values;

/**
 * The event description of a publishable document type, kept as the document it was given.
 */
public class EventDescription {
	private final Values values;

	private EventDescription(Values values) {
		this.values = values;
	}

	public static EventDescription create(Values values) {
		return new EventDescription(values);
	}

	public Values getValues() {
		return values;
	}
}
