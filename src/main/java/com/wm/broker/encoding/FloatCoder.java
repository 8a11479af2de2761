/*
 * Writes a Float as the four-byte int holding its IEEE 754 bits and rebuilds the float from that
 * int. Values round-trip exactly, except that every NaN is written as the single canonical NaN
 * pattern.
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
public class FloatCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
    private static final Float DEFAULT = 0f;
    private static final int WIRE_SIZE = 4;

    public FloatCoder() { this(DEFAULT); }

    /**
     * Lets a subclass supply a different default while keeping the four-byte wire size.
     */
    protected FloatCoder( Object defaultValue) { super(defaultValue, WIRE_SIZE); }

    @Override
    public int getBrokerType() { return 20; }
    @Override
    public int getCoderType() { return 1; }

    @Override
    public void encode(BytePoolWriter writer, Object data) { writer.writeInt(Float.floatToIntBits( (Float) data )); }

    @Override
    public Object decode(BytePoolReader reader) { return Float.intBitsToFloat(reader.readInt()); }

    @Override
    public String getJavaClassName() { return Float.class.getName(); }
}
