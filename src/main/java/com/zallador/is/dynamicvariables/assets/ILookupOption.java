package com.zallador.is.dynamicvariables.assets;

/**
 * One value offered by a lookup.
 */
public interface ILookupOption {
}
