package com.zallador.is.dynamicvariables.assets;

/**
 * An asset that a processor manages, such as a connection alias.
 */
public interface IAsset {
}
