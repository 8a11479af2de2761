package com.wm.net;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes an HTTP request to a connection: its header once, before the first body byte or on
 * flush(true), then the body, in chunks when the header says so. Closing it ends a chunked body
 * and leaves the connection open.
 */
public class HttpOutputStream extends OutputStream
{
    private final OutputStream out;
    private HttpHeader header;
    private boolean headerSent;
    private boolean chunked;
    private boolean ended;

    public HttpOutputStream(OutputStream out, HttpHeader header)
    {
        this.out = out;
        setHeader(header);
    }

    /** The header to send next; a new message starts. */
    public void setHeader(HttpHeader header)
    {
        this.header = header;
        headerSent = false;
        ended = false;
    }

    /** Sends the header unless it has been sent. */
    void sendHeader() throws IOException
    {
        if (!headerSent) {
            headerSent = true;
            chunked = header.isChunked();
            header.write(out);
        }
    }

    public void write(int b) throws IOException
    {
        write(new byte[] { (byte) b }, 0, 1);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        sendHeader();
        if (len == 0) {
            return;
        }
        if (chunked) {
            out.write((Integer.toHexString(len) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(b, off, len);
            out.write(CRLF);
        } else {
            out.write(b, off, len);
        }
    }

    public void flush() throws IOException
    {
        out.flush();
    }

    /** Flushes, sending the header first when sendHeader is true. */
    public void flush(boolean sendHeader) throws IOException
    {
        if (sendHeader) {
            sendHeader();
        }
        out.flush();
    }

    /** Ends a chunked body; the connection stays open. */
    public void close() throws IOException
    {
        if (!ended && (headerSent ? chunked : header.isChunked())) {
            sendHeader();
            ended = true;
            out.write("0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        out.flush();
    }

    private static final byte[] CRLF = { '\r', '\n' };
}
