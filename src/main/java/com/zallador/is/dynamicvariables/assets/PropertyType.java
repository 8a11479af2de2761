package com.zallador.is.dynamicvariables.assets;

/**
 * The kind of value an asset property holds.
 */
public enum PropertyType {
    INTEGER
}
