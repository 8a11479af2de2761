package com.wm.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A pooled name: one shared instance per distinct text, so names compare with ==.
 */
public final class Name {
    private static final ConcurrentHashMap<String, Name> pool = new ConcurrentHashMap<String, Name>();

    private final String text;

    private Name(String text) {
        this.text = text;
    }

    /** The shared instance for the text; null for null. */
    public static Name create(String text) {
        return text == null ? null : pool.computeIfAbsent(text, Name::new);
    }

    @Override
    public String toString() {
        return text;
    }
}
