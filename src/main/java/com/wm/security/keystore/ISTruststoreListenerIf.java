package com.wm.security.keystore;

import com.wm.util.ServerException;

/**
 * Told when a truststore it registered for is reloaded.
 */
public interface ISTruststoreListenerIf {
	void trustStoreRefreshed(String trustStoreAlias) throws ServerException;

	/** Releases what the listener holds, and unregisters it. */
	void cleanup() throws ServerException;
}
