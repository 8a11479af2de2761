package com.wm.io.codec;

import java.util.Arrays;

/**
 * A failure to encode or decode an object: a message code with its arguments, or a cause.
 */
public class CodecException extends Exception
{
    public CodecException(String code)
    {
        super(code);
    }

    public CodecException(String code, String[] args)
    {
        this(code, args, null);
    }

    public CodecException(Throwable cause)
    {
        super(cause);
    }

    public CodecException(String code, String[] args, Throwable cause)
    {
        super(code + " " + Arrays.toString(args), cause);
    }
}
