package com.wm.broker.coder;

/**
 * Base of the broker type coders: holds the type's default value and the fixed number of
 * bytes a value takes in the byte pool.
 */
public abstract class BrokerBaseTypeCoder
{
    protected final Object defaultValue;
    protected final int wireSize;

    protected BrokerBaseTypeCoder(Object defaultValue, int wireSize)
    {
        this.defaultValue = defaultValue;
        this.wireSize = wireSize;
    }

    public abstract int getBrokerType();

    public abstract int getCoderType();

    public abstract String getJavaClassName();
}
