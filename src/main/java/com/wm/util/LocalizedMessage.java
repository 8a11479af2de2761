/*
 * A message holder that is not a Throwable but offers the same three message methods as the
 * localized exceptions. Every constructor creates the LocalizedExceptionInfo, so the methods
 * format it directly without a null check.
 */
package com.wm.util;

import java.util.Locale;

public class LocalizedMessage 
    implements SpecifiedLocale
{
    /**
     * Private and assigned in every constructor, so it is never null after construction.
     */
    private LocalizedExceptionInfo info;

    public String getLocalizedMessage()
    {
        return info.format();
    }

    @Override
    public String getLocalizedMessage(Locale locale) 
    {
        // A null locale falls back to the no-argument format, whereas the exception classes pass
        // null straight to info.format(locale).
        return locale == null ? getLocalizedMessage() : info.format(locale);
    }

    public String getMessage()
    {
        // Uses the interface's NULL_LOCALE constant rather than the no-argument format.
        return info.format(NULL_LOCALE);
    }

    public LocalizedMessage(String bundleBaseName, String bundleKey, 
        Object[] substitutions, ClassLoader theBundleClassLoader)
    {
        info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions, theBundleClassLoader);
    }

    public LocalizedMessage(String bundleBaseName, String bundleKey, ClassLoader theBundleClassLoader)
    {
        info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, theBundleClassLoader);
    }

    public LocalizedMessage(String bundleBaseName, String bundleKey, String substitution, 
       ClassLoader theBundleClassLoader)
    {
        info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitution, theBundleClassLoader);
    }

    @Deprecated
    public LocalizedMessage(Class bundleClass, String bundleKey, String sourceID, 
        Object[] substitutions)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
    }

    @Deprecated
    public LocalizedMessage(Class bundleClass, String bundleKey, String sourceID)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID);    
    }

    @Deprecated
    public LocalizedMessage(Class bundleClass, String bundleKey, String sourceID, String substitution)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitution);    
    }
}
