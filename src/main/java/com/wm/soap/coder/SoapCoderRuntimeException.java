package com.wm.soap.coder;

import com.wm.util.LocalizedRuntimeException;

/**
 * Unchecked failure of a SOAP coder, with its text from a message bundle.
 */
public class SoapCoderRuntimeException extends LocalizedRuntimeException
{
    public SoapCoderRuntimeException(Class bundleClass, String bundleKey, String sourceID,
        Object[] substitutions)
    {
        super(bundleClass, bundleKey, sourceID, substitutions);
    }
}
