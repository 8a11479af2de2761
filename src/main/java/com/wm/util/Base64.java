package com.wm.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Base64 of bytes and of text, over java.util.Base64.
 */
public class Base64
{
    public static byte[] encode(byte[] data)
    {
        return java.util.Base64.getEncoder().encode(data);
    }

    /** The Base64 of the text's bytes in the net encoding; with lineBreaks, in MIME lines. */
    public static String encode(String text, boolean lineBreaks)
    {
        try {
            byte[] bytes = text.getBytes(EncUtil.getNetEncoding());
            return (lineBreaks ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder()).encodeToString(bytes);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encodeUTF8(String text)
    {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The decoded bytes as text in the net encoding. */
    public static String decode(String data)
    {
        try {
            return new String(java.util.Base64.getMimeDecoder().decode(data), EncUtil.getNetEncoding());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decodeUTF8(String data)
    {
        return new String(java.util.Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
    }
}
