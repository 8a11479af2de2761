/*
 * Writes a Long straight to the pool as eight bytes and reads it back with no conversion, with 0
 * as the default value.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

/**
* Coder for web methods style data types
*
*/
public class LongCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
    private static final Long DEFAULT = 0l;
    private static final int WIRE_SIZE = 8;

    public LongCoder() { this(DEFAULT); }

    /**
     * Lets a subclass supply a different default while keeping the eight-byte wire size.
     */
    protected LongCoder( Object defaultValue) { super( defaultValue, WIRE_SIZE); }

    @Override
    public int getBrokerType() { return 8; }
    @Override
    public int getCoderType() { return 1; }

    /**
     * Unboxing means null data throws NullPointerException, and any non-Long throws
     * ClassCastException.
     */
    @Override
    public void encode(BytePoolWriter writer, Object data) { writer.writeLong((Long)data); }

    @Override
    public Object decode(BytePoolReader reader) { return reader.readLong(); }

    @Override
    public String getJavaClassName() { return Long.class.getName(); }
}
