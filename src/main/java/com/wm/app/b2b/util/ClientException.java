package com.wm.app.b2b.util;

import com.wm.util.LocalizedException;

/**
 * A request that cannot be carried out as given, with its message from a bundle.
 */
public class ClientException extends LocalizedException {
    private static final long serialVersionUID = 1L;

    public ClientException(Class bundleClass, String bundleKey, String sourceID) {
        super(bundleClass, bundleKey, sourceID);
    }

    public ClientException(Class bundleClass, String bundleKey, String sourceID, Object... substitutions) {
        super(bundleClass, bundleKey, sourceID, substitutions);
    }
}
