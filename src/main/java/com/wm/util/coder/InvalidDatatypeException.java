package com.wm.util.coder;

import com.wm.util.LocalizedIOException;

/**
 * A value that a coder cannot write or read in its format.
 */
public class InvalidDatatypeException extends LocalizedIOException {
	public InvalidDatatypeException(String bundleBaseName, String key, String arg, ClassLoader loader) {
		super(bundleBaseName, key, arg, loader);
	}

	public InvalidDatatypeException(String bundleBaseName, String key, Object[] args, ClassLoader loader) {
		super(bundleBaseName, key, args, loader);
	}
}
