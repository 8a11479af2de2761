package com.wm.util.security;

/**
 * A secret; toString gives its clear text.
 */
public class WmSecureString {
	private final char[] value;

	public WmSecureString(String value) {
		this.value = value.toCharArray();
	}

	@Override
	public String toString() {
		return new String(value);
	}
}
