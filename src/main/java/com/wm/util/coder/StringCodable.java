package com.wm.util.coder;

/**
 * An object whose coded form is a single string.
 */
public interface StringCodable {
	String getValue();
}
