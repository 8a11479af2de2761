package com.wm.app.b2b.client.ns;

/**
 * A namespace service on the server could not be invoked, or failed.
 */
public class NSRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NSRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
