package com.wm.lang.ns;

/**
 * A namespace operation failed.
 */
public class NSException extends Exception {
	private static final long serialVersionUID = 1L;
}
