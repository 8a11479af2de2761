/*
 * An InterruptedIOException carrying a resource-bundle message in a LocalizedExceptionInfo. The
 * constructors either pass a plain string to the superclass or build the info object. The message
 * methods then prefer info and fall back to the superclass only when it is null. No constructor
 * assigns the inherited bytesTransferred field, so it stays at its default of 0.
 */
package com.wm.util;

import java.io.InterruptedIOException;
import java.util.Locale;

public class LocalizedInterruptedIOException 
    extends InterruptedIOException
    implements SpecifiedLocale
{
    /**
     * Left null by the two plain constructors; the bundle constructors always assign it.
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
        // With no info the locale is not consulted; the plain message is returned as is.
        if (info == null)
            return super.getLocalizedMessage();
        else
            return info.format(locale);
    }

    @Override
    public String getMessage()
    {
        // Passes NULL_LOCALE to format instead of calling the no-argument overload used by
        // getLocalizedMessage().
        if (info == null)
            return super.getMessage();
        else
            return info.format(NULL_LOCALE);
    }

    public LocalizedInterruptedIOException(String s) 
    { 
        super(s); 
    }

    public LocalizedInterruptedIOException() 
    { 
        super(); 
    }

    /**
     * The implicit super() gives a null Throwable message, so text is available only through info.
     */
    public LocalizedInterruptedIOException(String bundleBaseName, String bundleKey, 
        Object[] substitutions, ClassLoader theBundleClassLoader)
    {
        info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions, theBundleClassLoader);
    }

    public LocalizedInterruptedIOException(String bundleBaseName, String bundleKey, ClassLoader theBundleClassLoader)
    {
        info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, theBundleClassLoader);
    }

    public LocalizedInterruptedIOException(String bundleBaseName, String bundleKey, String substitution, 
       ClassLoader theBundleClassLoader)
    {
        info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitution, theBundleClassLoader);
    }

    @Deprecated
    public LocalizedInterruptedIOException(Class bundleClass, String bundleKey, String sourceID, 
        Object[] substitutions)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
    }

    @Deprecated
    public LocalizedInterruptedIOException(Class bundleClass, String bundleKey, String sourceID)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID);    
    }

    @Deprecated
    public LocalizedInterruptedIOException(Class bundleClass, String bundleKey, String sourceID, String substitution)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitution);    
    }
}
