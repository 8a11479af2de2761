package com.wm.util;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;

/**
 * The character encodings used for log output, on the net and in files (Java charset names).
 */
public class EncUtil
{
    /** The console's encoding. */
    public static String getLogEncoding()
    {
        return Config.getEncoding();
    }

    /** The JVM's file encoding. */
    public static String getLogFileEncoding()
    {
        return System.getProperty("file.encoding");
    }

    /** The encoding of text sent and received; UTF-8 is spelled "UTF8". */
    public static String getNetEncoding()
    {
        return Config.getProperty("UTF8", "watt.server.netEncoding");
    }

    /** The encoding of text files the server reads and writes. */
    public static String getFileEncoding()
    {
        return Config.getProperty("UTF8", "watt.server.fileEncoding");
    }

    /** Text with RFC 2047 encoded words decoded. */
    public static String decodeText(String text) throws UnsupportedEncodingException
    {
        return MimeUtility.decodeText(text);
    }
}
