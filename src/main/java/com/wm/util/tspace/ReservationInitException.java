package com.wm.util.tspace;

/**
 * The directory of the temporary disk store cannot be used.
 */
public class ReservationInitException extends ReservationException {
	public ReservationInitException(String message) {
		super(message);
	}
}
