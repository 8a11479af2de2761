package com.wm.util;

import java.io.ByteArrayOutputStream;

/**
 * A growable byte buffer.
 */
public class ByteOutputBuffer extends ByteArrayOutputStream {
}
