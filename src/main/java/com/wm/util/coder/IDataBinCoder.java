package com.wm.util.coder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import com.wm.data.IData;
import com.wm.io.codec.CodecException;
import com.wm.util.WhiteListClassChecker;
import com.wm.util.codec.BinaryCodec;

/**
 * The binary document format: a short prefix, then the document in the BinaryCodec encoding.
 * Each call codes one document on its own: the reference manager is cleared first, so no
 * reference reaches into another blob. Input without the prefix decodes to null. Classes are
 * loaded through the priority loader first, once the allow-list has passed them.
 */
public class IDataBinCoder extends IDataCoder {
	private static final byte[] PREFIX = { 'I', 'D', 'B', 1 };

	private final ClassLoader priorityLoader;

	private final ReferenceManager rm;

	public IDataBinCoder(ClassLoader priorityLoader, ReferenceManager rm) {
		this.priorityLoader = priorityLoader;
		this.rm = rm;
	}

	public String getContentType() {
		return "application/x-idatabin";
	}

	public void encode(OutputStream os, IData data) throws IOException {
		rm.clear();
		os.write(PREFIX);
		try {
			new Codec().encode(data, os, rm);
		} catch (CodecException e) {
			throw new IOException(e);
		}
	}

	/** The document read from the stream; null when the stream does not start with the prefix. */
	public IData decode(InputStream is) throws IOException {
		if (!Arrays.equals(PREFIX, is.readNBytes(PREFIX.length)))
			return null;
		rm.clear();
		try {
			Object o = new Codec().decode(is, rm);
			return o instanceof IData ? (IData) o : null;
		} catch (CodecException e) {
			throw new IOException(e);
		}
	}

	private final class Codec extends BinaryCodec {
		@Override
		public Class loadClass(String cname) throws ClassNotFoundException {
			if (priorityLoader != null) {
				WhiteListClassChecker.checkWhiteListClasses(cname);
				try {
					return Class.forName(cname, true, priorityLoader);
				} catch (ClassNotFoundException e) {
					// fall back to the codec's own loaders
				}
			}
			return super.loadClass(cname);
		}
	}
}
