package com.webmethods.sc;

import java.util.Arrays;

/**
 * A secret held as characters, which can be wiped once used.
 */
public class WmSecureString {
	protected final char[] value;

	/** Takes the array itself, not a copy. */
	public WmSecureString(char[] value) {
		this.value = value;
	}

	/** A copy of the characters. */
	public char[] getChars() {
		return value.clone();
	}

	/** Overwrites the characters. */
	public void erase() {
		Arrays.fill(value, '\0');
	}
}
