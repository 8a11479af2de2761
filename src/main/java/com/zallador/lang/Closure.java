package com.zallador.lang;

/**
 * A function object: turns an argument into a result.
 */
public interface Closure<A, R> {
    R invoke(A arg);
}
