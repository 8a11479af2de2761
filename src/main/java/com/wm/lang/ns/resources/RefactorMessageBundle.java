/*
 * Supplies the refactoring messages as a fixed table of key and text pairs, which
 * ListResourceBundle looks up by key string such as "160.5".
 */
package com.wm.lang.ns.resources;

import java.util.ListResourceBundle;

/**
 * Messages of refactoring by flow path (facility 160).
 */
public class RefactorMessageBundle extends ListResourceBundle {
	@Override
	protected Object[][] getContents() {
		return new Object[][] {
			{"160.1", "The condition is not a well-formed expression"},
			{"160.4", "The path does not lead to a flow element"},
			{"160.5", "The path cannot be parsed"},
		};
	}
}
