package com.wm.broker.coder;

import java.nio.ByteBuffer;

/**
 * Reads big-endian values from a byte pool in order.
 */
public class BytePoolReader
{
    private final ByteBuffer pool;

    public BytePoolReader(byte[] bytes) { pool = ByteBuffer.wrap(bytes); }

    public short readShort() { return pool.getShort(); }

    public int readInt() { return pool.getInt(); }

    public long readLong() { return pool.getLong(); }
}
