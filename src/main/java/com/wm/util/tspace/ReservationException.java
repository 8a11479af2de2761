package com.wm.util.tspace;

/**
 * A reservation in the temporary disk store could not be made or grown.
 */
public class ReservationException extends Exception {
	public ReservationException(String message) {
		super(message);
	}
}
