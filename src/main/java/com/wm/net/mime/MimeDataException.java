package com.wm.net.mime;

import com.wm.util.LocalizedIOException;

/**
 * A MIME document could not be read, built or written.
 */
public class MimeDataException extends LocalizedIOException {
    public MimeDataException() {
        super();
    }

    public MimeDataException(String s) {
        super(s);
    }

    /** The source ID is the text that fills the message's {0}. */
    public MimeDataException(Class bundleClass, String bundleKey, String sourceID) {
        super(bundleClass, bundleKey, sourceID, sourceID);
    }

    public MimeDataException(Class bundleClass, String bundleKey, String sourceID, String substitution) {
        super(bundleClass, bundleKey, sourceID, substitution);
    }
}
