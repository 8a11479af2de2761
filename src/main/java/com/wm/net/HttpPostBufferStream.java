package com.wm.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds a request body, so that it can be sent with its Content-Length, and sent again. The
 * bytes of the source stream, if any, come first, then what is written.
 */
public class HttpPostBufferStream extends OutputStream
{
    private final HttpHeader header;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public HttpPostBufferStream(HttpHeader header, InputStream src) throws IOException
    {
        this.header = header;
        if (src != null) {
            src.transferTo(body);
        }
    }

    public void write(int b)
    {
        body.write(b);
    }

    public void write(byte[] b, int off, int len)
    {
        body.write(b, off, len);
    }

    /** Sets Content-Length, then writes the header and the body to out. */
    void send(OutputStream out) throws IOException
    {
        header.setField("Content-Length", String.valueOf(body.size()));
        header.write(out);
        body.writeTo(out);
    }
}
