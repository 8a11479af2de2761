package com.zallador.is.dynamicvariables;

/**
 * An asset request could not be carried out.
 */
public class DynamicVariablesConfigException extends Exception {
    private static final long serialVersionUID = 1L;

    public DynamicVariablesConfigException(String message) {
        super(message);
    }
}
