package com.wm.util.coder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.wm.data.IData;

/**
 * Writes a document to a stream in one format and reads it back.
 */
public abstract class IDataCoder {
	public abstract void encode(OutputStream os, IData data) throws IOException, InvalidDatatypeException;

	public abstract IData decode(InputStream is) throws IOException, InvalidDatatypeException;

	/** The MIME type of the encoded form. */
	public abstract String getContentType();

	public IData decodeFromBytes(byte[] bytes) throws IOException, InvalidDatatypeException {
		return decode(new ByteArrayInputStream(bytes));
	}
}
