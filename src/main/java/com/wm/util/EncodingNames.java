package com.wm.util;

import java.nio.charset.Charset;

/**
 * Maps encoding names, as documents declare them, to Java encoding names.
 */
public class EncodingNames {
    /**
     * "UTF8", "8859_1" or "ASCII" for any alias of UTF-8, ISO-8859-1 or US-ASCII; any other name
     * unchanged.
     */
    public static String getJavaName(String name) {
        String canonical;
        try {
            canonical = Charset.forName(name).name();
        } catch (IllegalArgumentException e) {
            return name;
        }
        switch (canonical) {
            case "UTF-8":
                return "UTF8";
            case "ISO-8859-1":
                return "8859_1";
            case "US-ASCII":
                return "ASCII";
            default:
                return name;
        }
    }
}
