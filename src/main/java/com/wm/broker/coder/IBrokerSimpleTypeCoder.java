package com.wm.broker.coder;

/**
 * A coder of one fixed-width value to and from a byte pool.
 */
public interface IBrokerSimpleTypeCoder
{
    void encode(BytePoolWriter writer, Object data);

    Object decode(BytePoolReader reader);
}
