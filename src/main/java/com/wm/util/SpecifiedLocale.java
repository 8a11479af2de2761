package com.wm.util;

import java.util.Locale;

/**
 * A message that can be given in a chosen locale.
 */
public interface SpecifiedLocale
{
    /** The locale of the base, untranslated bundles: the server's own text. */
    Locale NULL_LOCALE = Locale.ROOT;

    String getLocalizedMessage(Locale locale);
}
