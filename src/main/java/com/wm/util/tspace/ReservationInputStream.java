/*
 * Opens its own read-only RandomAccessFile on the reservation's file, so each stream starts at
 * byte 0 and keeps its own position.
 */
package com.wm.util.tspace;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads a reservation's file. mark and reset work by file position, whatever the read limit.
 */
public class ReservationInputStream extends InputStream {
	private final Reservation reservation;
	private final RandomAccessFile file;
	private long mark;

	ReservationInputStream(Reservation reservation) throws IOException {
		this.reservation = reservation;
		this.file = new RandomAccessFile(reservation.getFile(), "r");
	}

	public Reservation getReservation() {
		return reservation;
	}

	@Override
	public int read() throws IOException {
		return file.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return file.read(b, off, len);
	}

	@Override
	public int available() throws IOException {
		// The length is read on each call, and the rest is capped to fit an int, since the file
		// may pass 2 GiB.
		return (int) Math.min(Integer.MAX_VALUE, file.length() - file.getFilePointer());
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public synchronized void mark(int readlimit) {
		try {
			mark = file.getFilePointer();
		} catch (IOException e) {
			mark = 0;
		}
	}

	@Override
	public synchronized void reset() throws IOException {
		// Without a prior mark, or when mark could not read the position, this returns to byte 0.
		file.seek(mark);
	}

	/** Closes this reader only. */
	@Override
	public void close() throws IOException {
		file.close();
	}
}
