package com.zallador.is.dynamicvariables.assets;

/**
 * One value an asset property may take.
 */
public interface IAssetValueOption<T> {
}
