/*
 * A localized exception meant for monitor-state errors, built on RuntimeException directly.
 * Handlers catching java.lang.IllegalMonitorStateException therefore do not catch it. Its text
 * comes from a LocalizedExceptionInfo created by the bundle constructors and formatted each time a
 * message method is called. It falls back to the Throwable message when info was never set.
 */
package com.wm.util;

import java.util.Locale;

public class LocalizedIllegalMonitorStateException extends RuntimeException
    implements SpecifiedLocale
{
    /**
     * Null exactly when the String or no-argument constructor was used.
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
        // Falls back to the unlocalized superclass text, ignoring the locale, when info is null.
        if (info == null)
            return super.getLocalizedMessage();
        else
            return info.format(locale);
    }

    @Override
    public String getMessage()
    {
        // Formatting with NULL_LOCALE keeps this result separate from the default-locale path of
        // getLocalizedMessage().
        if (info == null)
            return super.getMessage();
        else
            return info.format(NULL_LOCALE);
    }
    
    public LocalizedIllegalMonitorStateException(String s) { super(s); }
    public LocalizedIllegalMonitorStateException() { super(); }
    /**
     * Bundle constructors pass no message to the superclass, so info is the only source of text.
     */
    public LocalizedIllegalMonitorStateException(String baseBundleName, String bundleKey, String substitution, 
        ClassLoader theBundleClassLoader)
    {
        info = new LocalizedExceptionInfo(baseBundleName, bundleKey, substitution, theBundleClassLoader);
    }
    public LocalizedIllegalMonitorStateException(String baseBundleName, String bundleKey, 
        Object[] substitutions, ClassLoader theBundleClassLoader)
    {
        info = new LocalizedExceptionInfo(baseBundleName, bundleKey, substitutions, theBundleClassLoader);
    }
    public LocalizedIllegalMonitorStateException(String baseBundleName, String bundleKey, ClassLoader theBundleClassLoader)
    {
        info = new LocalizedExceptionInfo(baseBundleName, bundleKey, theBundleClassLoader);
    }
    @Deprecated
    public LocalizedIllegalMonitorStateException(Class bundleClass, String bundleKey, String sourceID, String substitution)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitution);    
    }
    @Deprecated
    public LocalizedIllegalMonitorStateException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
    }
    @Deprecated
    public LocalizedIllegalMonitorStateException(Class bundleClass, String bundleKey, String sourceID)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID);
    }    
}
