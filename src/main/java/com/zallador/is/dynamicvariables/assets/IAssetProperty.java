package com.zallador.is.dynamicvariables.assets;

import java.util.List;

/**
 * A property of an asset, with its value, default and the values it may take.
 */
public interface IAssetProperty<T> {

    String getPropertyKey();

    String getName();

    String getDisplayName();

    PropertyType getType();

    boolean isRequired();

    boolean isSecret();

    T getValue();

    T getDefaultValue();

    List<IAssetValueOption<T>> getPossibleValues();

    String getLookupReference();
}
