package com.zallador.is.dynamicvariables;

/**
 * A property value after its variables are resolved and, when it was encrypted, decrypted.
 */
public class DynamicVariable {
    private final String value;

    public DynamicVariable(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
