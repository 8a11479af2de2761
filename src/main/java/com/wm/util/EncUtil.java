package com.wm.util;

/**
 * The character encodings used for log output.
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
}
