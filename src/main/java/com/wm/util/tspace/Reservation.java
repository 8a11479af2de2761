package com.wm.util.tspace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One file of the temporary disk store. The creator holds the first reference.
 */
public class Reservation {
	private final ReservationAgent agent;
	private final File file;
	long size;
	private long used;
	private int references = 1;

	Reservation(ReservationAgent agent, File file, long size) {
		this.agent = agent;
		this.file = file;
		this.size = size;
	}

	File getFile() {
		return file;
	}

	/** The bytes written so far. */
	public long getUsed() {
		return used;
	}

	/** Appends to the file. */
	public OutputStream getOutputStream() throws IOException {
		return new FilterOutputStream(new FileOutputStream(file, true)) {
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				used += len;
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				used++;
			}
		};
	}

	/** A new reader from the first byte. */
	public InputStream getInputStream() throws IOException {
		return new ReservationInputStream(this);
	}

	public synchronized void removeReference() {
		references--;
	}

	/** Deletes the file once no reference is left; true when it is gone. */
	public synchronized boolean releaseResource() {
		if (references > 0) {
			return false;
		}
		agent.release(this);
		return !file.exists() || file.delete();
	}
}
