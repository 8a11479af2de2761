package com.wm.util.io;

/**
 * The growable byte buffer, under the name the codec uses.
 */
public class ByteOutputBuffer extends com.wm.util.ByteOutputBuffer {
}
