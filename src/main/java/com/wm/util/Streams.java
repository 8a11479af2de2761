package com.wm.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copying helpers.
 */
public class Streams
{
    /**
     * Copies in to out through a buffer of bufSize bytes, at most limit bytes (0 for no limit),
     * closing both streams afterwards when close is true.
     */
    public static void pipe(InputStream in, OutputStream out, int bufSize, int limit, boolean close)
        throws IOException
    {
        try {
            byte[] buf = new byte[bufSize > 0 ? bufSize : 2048];
            long left = limit > 0 ? limit : Long.MAX_VALUE;
            int n;
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) >= 0) {
                out.write(buf, 0, n);
                left -= n;
            }
            out.flush();
        } finally {
            if (close) {
                in.close();
                out.close();
            }
        }
    }

    /** Reads the stream to its end. */
    public static byte[] readFully(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pipe(in, out, 4096, 0, false);
        return out.toByteArray();
    }
}
