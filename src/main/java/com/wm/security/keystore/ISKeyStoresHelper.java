package com.wm.security.keystore;

import java.util.Map;

import com.webmethods.sc.WmSecureString;
import com.webmethods.sc.security.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;

/**
 * Looks up truststore configurations and key passwords.
 */
public class ISKeyStoresHelper {
	private static final ISKeyStoresHelper instance = new ISKeyStoresHelper();

	public static ISKeyStoresHelper getInstance() {
		return instance;
	}

	/** The truststore configured in the named file, or null. */
	public ISKeyStoreWrapper getTrustStoreWrapper(String configFileName) {
		ISKeyStoreManager manager = ISKeyStoreManager.getInstance();
		for (Map.Entry<String, ISKeyStoreWrapper> e : manager.trustStores.entrySet()) {
			if (manager.getTrustStoreConfigFileName(manager.getTenantPackageName(), e.getKey()).equals(configFileName)) {
				return e.getValue();
			}
		}
		return null;
	}

	/**
	 * A copy of the password stored under the handle, which the caller may erase, or null when
	 * none is stored.
	 */
	public static WmSecureString getKeystorePassword(String handle, PasswordManager pm) {
		try {
			return new WmSecureString(pm.retrievePassword(handle).getChars());
		} catch (PasswordManagerException e) {
			return null;
		}
	}
}
