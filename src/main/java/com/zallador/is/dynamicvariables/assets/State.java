package com.zallador.is.dynamicvariables.assets;

/**
 * The states of an asset.
 */
public enum State {
    ENABLED, DISABLED, SUSPENDED, NOT_APPLICABLE, UNKNOWN
}
