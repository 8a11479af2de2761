package com.wm.broker.coder;

/**
 * Base of the broker type coders. Each is made with its type's default value and the fixed
 * number of bytes a value takes in the byte pool; no caller reads them back, so they are not kept.
 */
public abstract class BrokerBaseTypeCoder
{
    protected BrokerBaseTypeCoder(Object defaultValue, int wireSize)
    {
    }

    public abstract int getBrokerType();

    public abstract int getCoderType();

    public abstract String getJavaClassName();
}
