package com.wm.net.mime;

import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.ParameterList;

/**
 * The multipart content of a MimeData. The mailcap's multipart handler gives it for every
 * multipart/* content read.
 */
public class MimeMultipart_WM extends MimeMultipart {
    public MimeMultipart_WM() {
        super();
    }

    public MimeMultipart_WM(String subtype) {
        super(subtype);
    }

    /** multipart/subtype with these parameters; a boundary among them is kept, else one is made. */
    public MimeMultipart_WM(String subtype, ParameterList params) throws MessagingException {
        super(subtype);
        if (params != null) {
            ContentType ct = new ContentType(contentType);
            for (java.util.Enumeration<String> names = params.getNames(); names.hasMoreElements();) {
                String name = names.nextElement();
                ct.setParameter(name, params.get(name));
            }
            contentType = ct.toString();
        }
    }

    public MimeMultipart_WM(DataSource ds) throws MessagingException {
        super(ds);
    }
}
