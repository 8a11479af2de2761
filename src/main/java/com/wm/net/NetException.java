package com.wm.net;

import com.wm.util.LocalizedIOException;

/**
 * An I/O failure of the HTTP client with a localized message.
 */
public class NetException extends LocalizedIOException
{
    public NetException(Class bundleClass, String bundleKey, String sourceID)
    {
        super(bundleClass, bundleKey, sourceID);
    }

    public NetException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
    {
        super(bundleClass, bundleKey, sourceID, substitutions);
    }
}
