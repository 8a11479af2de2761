/*
 * Keeps secrets in memory in a concurrent map keyed by handle; getStore gives one shared instance,
 * while each instance made with new has its own map.
 */
package com.wm.security;

import java.util.concurrent.ConcurrentHashMap;

import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.util.security.WmSecureString;

/**
 * The process-wide store of secrets used for outbound connections, held in memory.
 */
public class OutboundPasswordStore implements com.webmethods.sc.security.passman.PasswordManager {
	private static final OutboundPasswordStore STORE = new OutboundPasswordStore();

	private final ConcurrentHashMap<String, WmSecureString> passwords = new ConcurrentHashMap<>();

	public static PasswordManager getStore() {
		return STORE;
	}

	@Override
	public void storePassword(String handle, WmSecureString password) {
		// A later store under the same handle replaces the earlier secret; ConcurrentHashMap
		// rejects a null handle or secret with NullPointerException.
		passwords.put(handle, password);
	}

	@Override
	public WmSecureString retrievePassword(String handle) throws PasswordManagerException {
		WmSecureString password = passwords.get(handle);
		if (password == null)
			throw new PasswordManagerException("no password stored under " + handle);
		return password;
	}

	@Override
	public void removePassword(String handle) {
		// Removing an unknown handle does nothing.
		passwords.remove(handle);
	}
}
