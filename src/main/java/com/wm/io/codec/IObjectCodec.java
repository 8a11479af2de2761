package com.wm.io.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes objects to a stream and reads them back, sharing repeated objects through a referer.
 */
public interface IObjectCodec
{
    void encode(Object toEncode, OutputStream os, IObjectReferer referer) throws IOException, CodecException;

    Object decode(InputStream is, IObjectReferer referer) throws IOException, CodecException;
}
