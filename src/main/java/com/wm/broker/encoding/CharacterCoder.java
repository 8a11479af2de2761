/*
 * Writes a Character as a two-byte short and reads it back, giving the base class a default of 0
 * and a wire size of 2.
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
public class CharacterCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
    private static final Character DEFAULT = 0;
    private static final int WIRE_SIZE = 2;

    @Override
    public int getBrokerType() { return 50; }
    @Override
    public int getCoderType() { return 1; }

    public CharacterCoder() { super(DEFAULT, WIRE_SIZE); }

    @Override
    public void encode(BytePoolWriter writer, Object data) { writer.writeShort( ((Character)data).charValue()); }

    @Override
    public Object decode(BytePoolReader reader) { return (char) reader.readShort(); }

    @Override
    public String getJavaClassName() { return Character.class.getName(); }
}
