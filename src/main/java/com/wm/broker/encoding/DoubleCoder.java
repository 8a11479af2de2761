/*
 * Writes a Double as the eight-byte long holding its IEEE 754 bits and rebuilds the double from
 * that long. Values round-trip exactly, except that every NaN is written as the single canonical
 * NaN pattern.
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
public class DoubleCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
    private static final Double DEFAULT = 0d;
    private static final int WIRE_SIZE = 8;

    public DoubleCoder() { this(DEFAULT); }

    /**
     * Lets a subclass supply a different default while keeping the eight-byte wire size.
     */
    protected DoubleCoder( Object defaultValue) { super(defaultValue, WIRE_SIZE); }

    @Override
    public int getBrokerType() { return 24; }
    @Override
    public int getCoderType() { return 1; }

    @Override
    public void encode(BytePoolWriter writer, Object data) { writer.writeLong(Double.doubleToLongBits((Double) data)); }

    @Override
    public Object decode(BytePoolReader reader) { return Double.longBitsToDouble(reader.readLong()); }

    @Override
    public String getJavaClassName() { return Double.class.getName(); }
}
