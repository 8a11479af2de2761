package com.wm.lang.xql;

/**
 * Reads text as a number; text that is not a number gives NaN, which nothing equals.
 */
public class CastStringToNumber implements Caster {
    @Override
    public Object cast(Object value) {
        if (value instanceof Number) {
            return value;
        }
        try {
            return Double.valueOf(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
