package com.zallador.g11n.util;

import java.util.Arrays;
import java.util.Locale;

/**
 * A locale named by text such as "de", "de_DE" or "de-DE".
 */
public class iContext {
    private final String language;
    private final String country;

    public iContext(String locale) {
        String[] parts = locale.trim().split("[_-]");
        language = parts[0].toLowerCase(Locale.ROOT);
        country = parts.length > 1 ? parts[1].toUpperCase(Locale.ROOT) : "";
    }

    /**
     * The Java locale when it is one the runtime knows; with fallback, else its language alone when
     * that is known; else null.
     */
    public Locale getJavaLocale(boolean fallback) {
        Locale locale = new Locale(language, country);
        if (isKnown(locale)) {
            return locale;
        }
        Locale lang = new Locale(language);
        return fallback && isKnown(lang) ? lang : null;
    }

    private static boolean isKnown(Locale locale) {
        return Arrays.asList(Locale.getAvailableLocales()).contains(locale);
    }
}
