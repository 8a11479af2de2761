/*
 * An IllegalArgumentException whose message is formatted on demand from a LocalizedExceptionInfo
 * (bundle name, key and substitutions) built by the constructors. Each message method tests the
 * info field first. If it is present, the text comes from info; otherwise the string given to the
 * one-argument constructor is used, or null after the no-argument one.
 */
package com.wm.util;

import java.util.Locale;

public class LocalizedIllegalArgumentException extends IllegalArgumentException
    implements SpecifiedLocale
{
    /**
     * Set only by the bundle and Class-based constructors; stays null for the String and
     * no-argument forms.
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
        // A null info means the requested locale has no effect on the result.
        if (info == null)
            return super.getLocalizedMessage();
        else
            return info.format(locale);
    }

    @Override
    public String getMessage()
    {
        // Uses NULL_LOCALE, so this path and getLocalizedMessage() format the same info through
        // different format calls.
        if (info == null)
            return super.getMessage();
        else
            return info.format(NULL_LOCALE);
    }
    
    public LocalizedIllegalArgumentException(String s) { super(s); }
    public LocalizedIllegalArgumentException() { super(); }

    /**
     * Throwable's message stays null here; the text exists only inside info.
     */
    public LocalizedIllegalArgumentException(String bundleBaseName, String bundleKey, 
        Object[] substitutions, ClassLoader theBundleClassLoader)
    {
        info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions, theBundleClassLoader);
    }
    public LocalizedIllegalArgumentException(String bundleBaseName, String bundleKey, ClassLoader theBundleClassLoader)
    {
        info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, theBundleClassLoader);
    }
    public LocalizedIllegalArgumentException(String bundleBaseName, String bundleKey, String substitution, 
        ClassLoader theBundleClassLoader)
    {
        info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitution, theBundleClassLoader);
    }
    @Deprecated
    public LocalizedIllegalArgumentException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
    }
    public LocalizedIllegalArgumentException(Class bundleClass, String bundleKey, String sourceID)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID);    
    }
    public LocalizedIllegalArgumentException(Class bundleClass, String bundleKey, String sourceID, String substitution)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitution);    
    }
}
