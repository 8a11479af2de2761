/*
 * An IOException whose text comes from a resource-bundle entry held in a LocalizedExceptionInfo
 * rather than from Throwable's stored message. The bundle constructors build that info object
 * once, and the three message methods check it on every call. When it is present they format it;
 * when the exception was built from a plain string or with no arguments, they fall back to the
 * ordinary Throwable message.
 */
package com.wm.util;

import java.io.IOException;
import java.util.Locale;

public class LocalizedIOException extends IOException
    implements SpecifiedLocale
{
    /**
     * Null only after the String or no-argument constructors. It is package-private, so other
     * classes in this package can read it.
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
        // Without bundle info the locale argument is ignored and the plain message is returned.
        if (info == null)
            return super.getLocalizedMessage();
        else
            return info.format(locale);
    }

    @Override
    public String getMessage()
    {
        // Formats with the interface's NULL_LOCALE constant instead of the no-argument format used
        // by getLocalizedMessage().
        if (info == null)
            return super.getMessage();
        else
            return info.format(NULL_LOCALE);
    }
    
    public LocalizedIOException(String s) { super(s); }
    public LocalizedIOException() { super(); }

    /**
     * The implicit super() leaves Throwable's own message null, so every bundle constructor relies
     * on info for all text.
     */
    public LocalizedIOException(String bundleBaseName, String bundleKey, 
        Object[] substitutions, ClassLoader theBundleClassLoader)
    {
        info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions, theBundleClassLoader);
    }
    public LocalizedIOException(String bundleBaseName, String bundleKey, ClassLoader theBundleClassLoader)
    {
        info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, theBundleClassLoader);
    }
    public LocalizedIOException(String bundleBaseName, String bundleKey, String substitution, 
       ClassLoader theBundleClassLoader)
    {
        info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitution, theBundleClassLoader);
    }
    @Deprecated
    public LocalizedIOException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
    }
    @Deprecated
    public LocalizedIOException(Class bundleClass, String bundleKey, String sourceID)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID);    
    }
    @Deprecated
    public LocalizedIOException(Class bundleClass, String bundleKey, String sourceID, String substitution)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitution);    
    }
}
