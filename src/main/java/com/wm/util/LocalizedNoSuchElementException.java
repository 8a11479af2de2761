/*
 * A NoSuchElementException whose text is produced from a LocalizedExceptionInfo built by the
 * bundle or Class-based constructors. Each of the three message methods checks that field on every
 * call. If it is present, the text is formatted from info; if not, the method defers to the
 * Throwable message given to the String constructor, which is null for the no-argument one.
 */
package com.wm.util;

import java.util.Locale;
import java.util.NoSuchElementException;

public class LocalizedNoSuchElementException 
    extends NoSuchElementException
    implements SpecifiedLocale
{
    /**
     * Stays null after the String and no-argument constructors; package-private for access from
     * this package.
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
        // A null info makes the locale argument irrelevant; the superclass text is returned.
        if (info == null)
            return super.getLocalizedMessage();
        else
            return info.format(locale);
    }

    @Override
    public String getMessage()
    {
        // Formats with NULL_LOCALE, a different path from the no-argument format() behind
        // getLocalizedMessage().
        if (info == null)
            return super.getMessage();
        else
            return info.format(NULL_LOCALE);
    }
    
    public LocalizedNoSuchElementException(String s)
    {
        super(s);
    }
    public LocalizedNoSuchElementException()
    {
        super();
    }
    /**
     * No message reaches the superclass here, so Throwable's own message remains null and info
     * supplies all text.
     */
    public LocalizedNoSuchElementException(String bundleBaseName, String bundleKey, 
        Object[] substitutions, ClassLoader theBundleClassLoader)
    {
        info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitutions, theBundleClassLoader);
    }
    public LocalizedNoSuchElementException(String bundleBaseName, String bundleKey, ClassLoader theBundleClassLoader)
    {
        info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, theBundleClassLoader);
    }
    public LocalizedNoSuchElementException(String bundleBaseName, String bundleKey, String substitution, 
       ClassLoader theBundleClassLoader)
    {
        info = new LocalizedExceptionInfo(bundleBaseName, bundleKey, substitution, theBundleClassLoader);
    }
    @Deprecated
    public LocalizedNoSuchElementException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
    }
    @Deprecated
    public LocalizedNoSuchElementException(Class bundleClass, String bundleKey, String sourceID)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID);    
    }
    @Deprecated
    public LocalizedNoSuchElementException(Class bundleClass, String bundleKey, String sourceID, String substitution)
    {
        info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitution);    
    }
}
