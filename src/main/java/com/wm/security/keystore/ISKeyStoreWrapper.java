package com.wm.security.keystore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * A keystore or truststore file with its type and store password, and for a truststore the
 * alias of an optional secondary truststore whose certificates are trusted with it.
 */
public class ISKeyStoreWrapper {
	private final String file;
	private final String type;
	private final char[] storePassword;
	private final String secondaryTS;
	private KeyStore keyStore;

	public ISKeyStoreWrapper(String file, String type, char[] storePassword, String secondaryTS) {
		this.file = file;
		this.type = type;
		this.storePassword = storePassword;
		this.secondaryTS = secondaryTS;
	}

	public String getSecondaryTS() {
		return secondaryTS;
	}

	/** The store read from its file, once and again after a reload. */
	synchronized KeyStore getKeyStore() throws KeyStoreException {
		if (keyStore == null) {
			KeyStore ks = KeyStore.getInstance(type);
			try (InputStream in = new FileInputStream(file)) {
				ks.load(in, storePassword);
			} catch (IOException | GeneralSecurityException e) {
				throw new KeyStoreException("Cannot read the keystore file " + file, e);
			}
			keyStore = ks;
		}
		return keyStore;
	}

	/** The file is read again on next use. */
	synchronized void reload() {
		keyStore = null;
	}
}
