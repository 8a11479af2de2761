package com.wm.util.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The growable byte buffer, under the name the codec uses.
 */
public class ByteOutputBuffer extends com.wm.util.ByteOutputBuffer {
	/** Writes the bytes held so far to the stream. */
	public void writeToStream(OutputStream os) throws IOException {
		writeTo(os);
	}
}
