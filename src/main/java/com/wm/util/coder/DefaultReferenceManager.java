/*
 * Hands encode and decode reference tracking to one private SimpleReferenceManager that it owns
 * for its lifetime; clear is passed on to that same instance.
 */
package com.wm.util.coder;

import com.wm.io.codec.IDecodeContainer;
import com.wm.io.codec.IObjectReference;
import com.wm.util.codec.SimpleReferenceManager;

/**
 * A ReferenceManager over a SimpleReferenceManager.
 */
public class DefaultReferenceManager implements ReferenceManager {
	private final SimpleReferenceManager refs = new SimpleReferenceManager();

	public IObjectReference beginEncode(Object toEncode) {
		return refs.beginEncode(toEncode);
	}

	public IDecodeContainer beginDecode() {
		return refs.beginDecode();
	}

	public void clear() {
		refs.clear();
	}
}
