package com.wm.net;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an HTTP message from a connection. Until a header has been read through it, bytes pass
 * through unchanged; then it gives exactly the body that header announces (by Content-Length,
 * chunked, or up to the end of the stream) and reports its end. Closing it leaves the connection
 * open.
 */
public class HttpInputStream extends InputStream
{
    private final InputStream in;
    private boolean inBody;
    private boolean chunked;
    private boolean eof;
    /** Bytes left in the body or the current chunk; -1 when the body runs to the end of the stream. */
    private long remaining;

    public HttpInputStream(InputStream in, HttpHeader header)
    {
        this.in = in;
    }

    /** Starts giving the body of the header just read. */
    void startBody(HttpHeader h)
    {
        inBody = true;
        eof = false;
        chunked = false;
        int code = h.getResponseCode();
        String length = h.getFieldValue("Content-Length");
        if (h.getRequestType() == 3 || code / 100 == 1 || code == 204 || code == 304) {
            eof = true;
        } else if (h.isChunked()) {
            chunked = true;
            remaining = 0;
        } else if (length != null) {
            remaining = Long.parseLong(length.trim());
            eof = remaining == 0;
        } else {
            remaining = -1;
        }
    }

    /** Forgets the current message, so that the next header read starts a new one. */
    public void resetStreams() throws IOException
    {
        inBody = false;
        eof = false;
    }

    public int read() throws IOException
    {
        if (!inBody) {
            return in.read();
        }
        byte[] b = new byte[1];
        return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        if (!inBody) {
            return in.read(b, off, len);
        }
        if (len == 0) {
            return 0;
        }
        if (chunked && remaining == 0 && !eof) {
            nextChunk();
        }
        if (eof) {
            return -1;
        }
        int n = in.read(b, off, remaining < 0 ? len : (int) Math.min(len, remaining));
        if (n < 0) {
            eof = true;
            if (remaining < 0) {
                return -1;
            }
            throw new EOFException("Connection closed within the response body");
        }
        if (remaining > 0) {
            remaining -= n;
            if (remaining == 0 && chunked) {
                line();
            } else if (remaining == 0) {
                eof = true;
            }
        }
        return n;
    }

    public int available() throws IOException
    {
        if (!inBody) {
            return in.available();
        }
        return eof ? 0 : (int) Math.min(in.available(), remaining < 0 ? Integer.MAX_VALUE : remaining);
    }

    private void nextChunk() throws IOException
    {
        String size = line();
        int semi = size.indexOf(';');
        try {
            remaining = Long.parseLong((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
        } catch (NumberFormatException e) {
            throw new IOException("Bad chunk size: " + size);
        }
        if (remaining == 0) {
            while (!line().isEmpty()) {
                // trailer fields are skipped
            }
            eof = true;
        }
    }

    private String line() throws IOException
    {
        String line = HttpHeader.readLine(in);
        if (line == null) {
            throw new EOFException("Connection closed within a chunked body");
        }
        return line;
    }
}
