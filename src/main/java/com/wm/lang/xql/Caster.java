package com.wm.lang.xql;

/**
 * Turns an operand of a comparison into the value that is compared.
 */
public interface Caster {
    Object cast(Object value);
}
