package com.wm.util;

import java.util.Arrays;

/**
 * Unchecked failure of the basic runtime: a message code with its arguments.
 */
public class BasisRuntimeException extends RuntimeException
{
    public BasisRuntimeException(String code, String[] args)
    {
        super(code + " " + Arrays.toString(args));
    }
}
