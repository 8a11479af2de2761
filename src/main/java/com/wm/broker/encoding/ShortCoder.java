/*
 * Writes a Short as two bytes and reads it back as a Short, with 0 as the default value.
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
public class ShortCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
    private static final Short DEFAULT = (short)0;
    private static final int WIRE_SIZE = 2;

    public ShortCoder() { this(DEFAULT); }

    /**
     * Lets a subclass supply a different default while keeping the two-byte wire size.
     */
    protected ShortCoder( Object defaultValue) { super(defaultValue, WIRE_SIZE); }

    @Override
    public int getBrokerType() { return 2; }
    @Override
    public int getCoderType() { return 1; }

    @Override
    public void encode(BytePoolWriter writer, Object data) { writer.writeShort(((Short)data).shortValue()); }

    /**
     * The cast keeps the value a short, so it boxes as Short and matches the class name reported
     * below.
     */
    @Override
    public Object decode(BytePoolReader reader) { return (short) reader.readShort(); }

    @Override
    public String getJavaClassName() { return Short.class.getName(); }
}
