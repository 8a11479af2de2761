package com.wm.lang.xml;

import com.wm.util.LocalizedException;

/**
 * A document that cannot be read or written.
 */
public class WMDocumentException extends LocalizedException {
    public WMDocumentException(Throwable cause) {
        super(cause);
    }
}
