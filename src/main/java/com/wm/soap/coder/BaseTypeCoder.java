package com.wm.soap.coder;

/**
 * Base of the SOAP type coders: each says whether it codes a simple or a complex type, and
 * which Java class it codes.
 */
public abstract class BaseTypeCoder
{
    public abstract boolean isSimpleTypeCoder();

    public abstract boolean isComplexTypeCoder();

    public abstract Class getJavaClass();
}
