package com.wm.soap.coder;

/**
 * A coder between the text of a SOAP simple type and its Java value.
 */
public interface ISimpleTypeCoder
{
    String encode(Object data);

    Object decode(String data);
}
