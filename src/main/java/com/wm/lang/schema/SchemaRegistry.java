/*
 * Holds two process-wide documents in static volatile fields, so a value set by one thread is seen
 * by later reads in any thread; both stay null until set.
 */
package com.wm.lang.schema;

import com.wm.data.IData;

/**
 * The process-wide schema registry and schema domain documents.
 */
public class SchemaRegistry {
	private static volatile IData registry;
	private static volatile IData domain;

	private SchemaRegistry() {
	}

	public static void setIData(IData data) {
		registry = data;
	}

	public static IData getIData() {
		return registry;
	}

	public static void setDomainIData(IData data) {
		domain = data;
	}

	public static IData getDomainIData() {
		return domain;
	}
}
