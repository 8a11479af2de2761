/*
 * A RuntimeException counterpart of the localized checked exceptions. Its message is formatted
 * from a LocalizedExceptionInfo that is either built by the bundle constructors or taken from an
 * existing LocalizedException. Every message method prefers that info object and falls back to the
 * ordinary Throwable message only when it is null.
 */
package com.wm.util;

import java.util.Locale;

public class LocalizedRuntimeException extends RuntimeException
    implements SpecifiedLocale
{
    /**
     * Null after the String and no-argument constructors, and also after the protected constructor
     * if the source exception had no info.
     */
    LocalizedExceptionInfo info;

    @Override
    public String getLocalizedMessage()
    {
        if (info == null)
            return super.getLocalizedMessage();
        else
            return info.format();
    }
    
    @Override
    public String getLocalizedMessage(Locale locale)
    {
        // The locale is ignored when there is no info to format.
        if (info == null)
            return super.getLocalizedMessage();
        else
            return info.format(locale);
    }

    @Override
    public String getMessage()
    {
        // Formats with NULL_LOCALE rather than through the no-argument format used by
        // getLocalizedMessage().
        if (info == null)
            return super.getMessage();
        else
            return info.format(NULL_LOCALE);
    }
    
    public LocalizedRuntimeException(String s) { super(s); }
    public LocalizedRuntimeException() { super(); }

    /**
     * Provide a typed RuntimeException alternative to LocalizedException.
     * @param ex the subject LocalizedException
     */
    protected LocalizedRuntimeException(LocalizedException ex)
    {
    	// Shares the same info reference, so both exceptions format identical text. The source
    	// exception is not recorded as the cause, and its stack trace is not carried over.
    	info = ex.info;
    }
    
    /**
     * The implicit super() leaves Throwable's message null; the message methods read only info.
     */
    public LocalizedRuntimeException(String bundleBaseName, String bundleKey, 
        Object[] substitutions, ClassLoader theBundleClassLoader)
    {
        info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions, theBundleClassLoader);
    }

    public LocalizedRuntimeException(String bundleBaseName, String bundleKey, ClassLoader theBundleClassLoader)
    {
        info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, theBundleClassLoader);
    }

    public LocalizedRuntimeException(String bundleBaseName, String bundleKey, String substitution, 
       ClassLoader theBundleClassLoader)
    {
        info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitution, theBundleClassLoader);
    }

    @Deprecated
    public LocalizedRuntimeException(Class bundleClass, String bundleKey, String sourceID, 
        Object[] substitutions)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
    }

    @Deprecated
    public LocalizedRuntimeException(Class bundleClass, String bundleKey, String sourceID)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID);    
    }

    @Deprecated
    public LocalizedRuntimeException(Class bundleClass, String bundleKey, String sourceID, String substitution)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitution);    
    }
}
