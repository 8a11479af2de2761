/*
 * Converts leaf MIME content for the activation framework. Text types are decoded from the data
 * source into a String, other types come back as the source's unread stream, and writing accepts a
 * String, a byte array or a stream. A content type that fails to parse becomes an IOException.
 */
package com.wm.net.mime;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.activation.UnsupportedDataTypeException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;

/**
 * The mailcap handler of the leaf types: text is read as a String in its charset (us-ascii when
 * none is given), anything else as a stream. A String, a byte[] or a stream can be written.
 */
public class StreamDataContentHandler implements DataContentHandler {
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[0];
    }

    public Object getTransferData(DataFlavor df, DataSource ds) throws IOException {
        return getContent(ds);
    }

    public Object getContent(DataSource ds) throws IOException {
        ContentType ct = parse(ds.getContentType());
        if (!ct.match("text/*")) {
            // The stream is returned open; whoever reads it closes it.
            return ds.getInputStream();
        }
        try (InputStream in = ds.getInputStream()) {
            return new String(in.readAllBytes(), charset(ct));
        }
    }

    public void writeTo(Object obj, String mimeType, OutputStream os) throws IOException {
        if (obj instanceof String s) {
            // Only a String uses mimeType, parsed for its charset; bytes and streams go out
            // unchanged and the stream is not closed.
            os.write(s.getBytes(charset(parse(mimeType))));
        } else if (obj instanceof byte[] b) {
            os.write(b);
        } else if (obj instanceof InputStream in) {
            in.transferTo(os);
        } else {
            throw new UnsupportedDataTypeException("cannot write " + obj.getClass().getName() + " as " + mimeType);
        }
    }

    private static ContentType parse(String type) throws IOException {
        try {
            return new ContentType(type);
        } catch (ParseException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static String charset(ContentType ct) {
        String cs = ct.getParameter("charset");
        // Without a charset parameter us-ascii applies; MimeUtility maps the MIME name to a Java
        // charset name.
        return MimeUtility.javaCharset(cs == null ? "us-ascii" : cs);
    }
}
