package com.wm.util.tspace;

import java.io.File;
import java.io.IOException;

import com.wm.util.Config;

/**
 * The temporary disk store ("tspace"): each reservation is one file in a directory, and the bytes
 * reserved by all live reservations stay within a cap. Both are read from the settings at each
 * reservation: watt.server.tspace.location (default java.io.tmpdir/tspace) and
 * watt.server.tspace.max, in bytes (unset: no cap).
 */
public class ReservationAgent {
	public static final String LOCATION_PROP = "watt.server.tspace.location";
	public static final String MAX_PROP = "watt.server.tspace.max";

	private static final ReservationAgent current = new ReservationAgent();

	private long reserved;

	public static ReservationAgent current() {
		return current;
	}

	/** A new, empty file holding a reservation of this many bytes. */
	public synchronized Reservation createReservation(long bytes) throws ReservationException {
		File dir = new File(Config.getProperty(new File(System.getProperty("java.io.tmpdir"), "tspace").getPath(), LOCATION_PROP));
		claim(bytes);
		try {
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException(dir + " is not a directory");
			}
			return new Reservation(this, File.createTempFile("res", ".tmp", dir), bytes);
		} catch (IOException e) {
			reserved -= bytes;
			throw new ReservationInitException(e.getMessage());
		}
	}

	/** Grows or shrinks the reservation to this many bytes. */
	public synchronized void resizeReservation(Reservation r, long bytes) throws ReservationException {
		claim(bytes - r.size);
		r.size = bytes;
	}

	synchronized void release(Reservation r) {
		reserved -= r.size;
		r.size = 0;
	}

	private void claim(long bytes) throws InsufficientSpaceException {
		String max = Config.getProperty(MAX_PROP);
		if (max != null && reserved + bytes > Long.parseLong(max.trim())) {
			throw new InsufficientSpaceException("tspace holds no " + bytes + " more bytes");
		}
		reserved += bytes;
	}
}
