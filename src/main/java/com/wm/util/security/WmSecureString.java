package com.wm.util.security;

/**
 * A secret; toString gives its clear text.
 */
public class WmSecureString extends com.webmethods.sc.WmSecureString {
	public WmSecureString(String value) {
		super(value.toCharArray());
	}

	@Override
	public String toString() {
		return new String(value);
	}
}
