/*
 * A checked exception that carries either a message or a wrapped cause; the encryption exception
 * extends it.
 */
package com.zallador.is.dynamicvariables;

/**
 * Configuration variables could not be processed.
 */
public class DynamicVariablesException extends Exception {
    private static final long serialVersionUID = 1L;

    public DynamicVariablesException(String message) {
        super(message);
    }

    public DynamicVariablesException(Throwable cause) {
        super(cause);
    }
}
