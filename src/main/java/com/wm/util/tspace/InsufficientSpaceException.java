package com.wm.util.tspace;

/**
 * A reservation would take the temporary disk store past its byte cap.
 */
public class InsufficientSpaceException extends ReservationException {
	public InsufficientSpaceException(String message) {
		super(message);
	}
}
