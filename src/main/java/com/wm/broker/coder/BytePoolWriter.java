package com.wm.broker.coder;

import com.wm.util.ByteOutputBuffer;

/**
 * A growable byte pool that values are appended to, big-endian.
 */
public class BytePoolWriter extends ByteOutputBuffer
{
    public void writeShort(int v) { write(v >> 8); write(v); }

    public void writeInt(int v) { writeShort(v >> 16); writeShort(v); }

    public void writeLong(long v) { writeInt((int) (v >> 32)); writeInt((int) v); }
}
