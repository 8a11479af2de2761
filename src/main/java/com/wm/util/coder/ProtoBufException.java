package com.wm.util.coder;

/**
 * A document that cannot be coded as a protocol buffers message.
 */
public class ProtoBufException extends InvalidDatatypeException {
	public ProtoBufException(String bundleBaseName, String key, String arg, ClassLoader loader) {
		super(bundleBaseName, key, arg, loader);
	}

	public ProtoBufException(String bundleBaseName, String key, Object[] args, ClassLoader loader) {
		super(bundleBaseName, key, args, loader);
	}
}
