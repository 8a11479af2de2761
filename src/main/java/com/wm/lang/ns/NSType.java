package com.wm.lang.ns;

import java.io.Serializable;

/**
 * The type of a namespace node: a main type and a subtype ("unknown" when there is none).
 * Types are equal when they are of the same class and main type, and their subtypes agree
 * where both are known.
 */
public class NSType implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String UNKNOWN = "unknown";

	private final String type;
	private final String subType;

	protected NSType(String type, String subType) {
		this.type = type;
		this.subType = subType == null || subType.isEmpty() ? UNKNOWN : subType;
	}

	public static NSType create(String type) {
		return new NSType(type, UNKNOWN);
	}

	public static NSType create(String type, String subType) {
		return new NSType(type, subType);
	}

	/** The text the type is stored as: its main type. */
	public String getValue() {
		return type;
	}

	public String getType() {
		return type;
	}

	public String getSubType() {
		return subType;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass())
			return false;
		NSType other = (NSType) o;
		return String.valueOf(type).equals(String.valueOf(other.type))
				&& (subType.equals(UNKNOWN) || other.subType.equals(UNKNOWN) || subType.equals(other.subType));
	}

	@Override
	public int hashCode() {
		return String.valueOf(type).hashCode();
	}

	@Override
	public String toString() {
		return type;
	}
}
