package com.wm.io.codec;

/**
 * The place a decoded object is stored in: either the object itself, or a reference to one
 * decoded before.
 */
public interface IDecodeContainer
{
    void setDecodedValue(Object obj);

    void setReferenceValue(Object ref);

    Object getValue();
}
