package com.wm.io.codec;

/**
 * A reference to an object encoded before; its value is written in the object's place.
 */
public interface IObjectReference
{
    Object getReferenceValue();
}
