/*
 * Reads and writes multipart content for the activation framework: reading parses the data source
 * into a MimeMultipart_WM, writing lets the Multipart write itself, and both turn a
 * MessagingException into an IOException that keeps it as cause.
 */
package com.wm.net.mime;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;

/**
 * The mailcap handler of multipart/*: content is read as a MimeMultipart_WM.
 */
public class MultipartDataContentHandler implements DataContentHandler {
    /**
     * No flavors are offered; getTransferData ignores the flavor asked for.
     */
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[0];
    }

    public Object getTransferData(DataFlavor df, DataSource ds) throws IOException {
        return getContent(ds);
    }

    public Object getContent(DataSource ds) throws IOException {
        try {
            return new MimeMultipart_WM(ds);
        } catch (MessagingException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * obj must be a Multipart; mimeType is not used.
     */
    public void writeTo(Object obj, String mimeType, OutputStream os) throws IOException {
        try {
            ((Multipart) obj).writeTo(os);
        } catch (MessagingException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
