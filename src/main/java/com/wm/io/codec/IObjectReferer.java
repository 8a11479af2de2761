package com.wm.io.codec;

/**
 * Keeps track of the objects of one stream, so that a repeated object is coded as a reference.
 */
public interface IObjectReferer
{
    /** A reference when the object was encoded before, else null. */
    IObjectReference beginEncode(Object toEncode);

    /** The container for the next decoded object. */
    IDecodeContainer beginDecode();
}
