package com.zallador.is.dynamicvariables.assets.impl;

import com.zallador.is.dynamicvariables.assets.IAssetProperty;
import com.zallador.is.dynamicvariables.assets.IAssetValueOption;
import com.zallador.is.dynamicvariables.assets.PropertyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Long-valued asset property. Its type is always PropertyType.INTEGER, because the constructor
 * sets it and there is no setter.
 */
public class LongProperty implements IAssetProperty<Long> {

	private String propertyKey;
	private String name;
	private String displayName;
	private PropertyType type;
	private boolean isRequired;
	private boolean isSecret;
	private Long value;
	private Long defaultValue;
	private List<IAssetValueOption<Long>> possibleValues;
	private String lookupReference;

	public LongProperty(String key, String name, String displayName, boolean isRequired, boolean isSecret) {
		// Starts empty, so getPossibleValues never returns null.
		this.possibleValues = new ArrayList<>();
		this.propertyKey = key;
		this.name = name;
		this.displayName = displayName;
		this.isRequired = isRequired;
		this.isSecret = isSecret;
		this.type = PropertyType.INTEGER;
	}


	/**
	 * Returns the key ID for the property.
	 */
	@Override
	public String getPropertyKey() {
		return this.propertyKey;
	}

	/**
	 * Returns the technical name of the property.
	 */
	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * Returns the display name of the property. 
	 */
	@Override
	public String getDisplayName() {
		return this.displayName;
	}

	/**
	 * Returns the type of the property.
	 */
	@Override
	public PropertyType getType() {
		return this.type;
	}

	/**
	 * Returns true if this property is required. Otherwise false.
	 */
	@Override
	public boolean isRequired() {
		return this.isRequired;
	}

	/**
	 * Returns true if the value should be considered trusted and private,
	 * otherwise false.
	 */
	@Override
	public boolean isSecret() {
		return this.isSecret;
	}

	/**
	 * Sets the value of the property.
	 */
	public void setValue(Long value) {
		this.value = value;
	}

	/**
	 * Returns the value of the property.
	 */
	@Override
	public Long getValue() {
		// Stays null until setValue is called. It does not fall back to defaultValue.
		return value;
	}

	/**
	 * Sets the default value of the property.
	 */
	public void setDefaultValue(Long defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Returns the default value of the property.
	 */
	@Override
	public Long getDefaultValue() {
		return this.defaultValue;
	}

	/**
	 * Add a new possible value for the property
	 */
	public void addPossibleValue(IAssetValueOption valueOption) {
		possibleValues.add(valueOption);
	}

	/**
	 * Returns the possibleValues of the property.
	 */
	@Override
	public List<IAssetValueOption<Long>> getPossibleValues() {
		// Returns a read-only view. Additions must go through addPossibleValue, and they show up
		// in views already returned.
		return Collections.unmodifiableList(possibleValues);
	}

	/**
	 * Set lookupReference
	 */
	public void setLookupReference(String lookupReference) {
		this.lookupReference = lookupReference;
	}

	/**
	 * Get lookupReference
	 */
	@Override
	public String getLookupReference() {
		return this.lookupReference;
	}

}
