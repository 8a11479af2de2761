package com.wm.util;

/**
 * A service input failed validation; the message is the ValidationExceptionBundle text of
 * its key.
 */
public class ValidationException extends LocalizedException
{
    private static final long serialVersionUID = 1L;

    @SuppressWarnings("deprecation")
    public ValidationException(Class bundleClass, String bundleKey, String sourceID, Object... substitutions)
    {
        super(bundleClass, bundleKey, sourceID, substitutions);
    }

    public ValidationException(Throwable cause)
    {
        super(cause);
    }
}
