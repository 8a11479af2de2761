package com.wm.security.keystore;

import java.security.KeyStore;
import java.security.KeyStoreException;

import com.webmethods.sc.security.passman.PasswordManager;
import com.wm.security.OutboundPasswordStore;

/**
 * Gives the registered keystores and truststores by alias, and the store of key passwords,
 * which holds each under "keystoreAlias.keyAlias".
 */
public class ISKeyStoreAccessorUtil {
	private static final OutboundPasswordStore keyPasswords = new OutboundPasswordStore();

	/** The keystore named "store", also as "store:keyAlias". */
	public static KeyStore getKeyStore(String alias) throws KeyStoreException {
		int colon = alias.indexOf(':');
		String store = colon < 0 ? alias : alias.substring(0, colon);
		ISKeyStoreWrapper wrapper = ISKeyStoreManager.getInstance().getKeyStoreWrapper(store);
		if (wrapper == null) {
			throw new KeyStoreException("No keystore " + store);
		}
		return wrapper.getKeyStore();
	}

	public static KeyStore getTrustStore(String alias) throws KeyStoreException {
		ISKeyStoreWrapper wrapper = ISKeyStoreManager.getInstance().trustStores.get(alias);
		if (wrapper == null) {
			throw new KeyStoreException("No truststore " + alias);
		}
		return wrapper.getKeyStore();
	}

	public static PasswordManager getKeystorePasswordManager() {
		return keyPasswords;
	}
}
