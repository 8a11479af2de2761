package com.wm.passman;

/**
 * A password store could not do what was asked.
 */
public class PasswordManagerException extends Exception {
	private static final long serialVersionUID = 1L;

	public PasswordManagerException(String message) {
		super(message);
	}
}
