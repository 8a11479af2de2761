package com.wm.data;

/**
 * Creates in-memory documents.
 */
public class BasicData {
	/** An empty document, as IDataFactory.create() gives. */
	public static IData create() {
		return IDataFactory.create();
	}
}
