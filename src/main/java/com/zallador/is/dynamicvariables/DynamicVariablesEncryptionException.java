package com.zallador.is.dynamicvariables;

/**
 * A value could not be encrypted or decrypted.
 */
public class DynamicVariablesEncryptionException extends DynamicVariablesException {
    private static final long serialVersionUID = 1L;

    public DynamicVariablesEncryptionException(Throwable cause) {
        super(cause);
    }
}
