package com.wm.lang.ns;

/**
 * Chooses which packages and nodes of a namespace are shown.
 */
public interface NamespaceFilter {
	boolean isIncluded(Object node);
}
