package com.wm.util;

/**
 * An XOP (binary attachment) value, given by its text: a content id or the base64 data.
 */
public class XOPObject {
    private final String value;

    public XOPObject(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
