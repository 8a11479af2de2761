package com.wm.security;

import java.util.concurrent.ConcurrentHashMap;

import com.wm.passman.PasswordManager;
import com.wm.util.security.WmSecureString;

/**
 * The process-wide store of secrets used for outbound connections, held in memory.
 */
public class OutboundPasswordStore implements PasswordManager {
	private static final OutboundPasswordStore STORE = new OutboundPasswordStore();

	private final ConcurrentHashMap<String, WmSecureString> passwords = new ConcurrentHashMap<>();

	public static PasswordManager getStore() {
		return STORE;
	}

	@Override
	public void storePassword(String handle, WmSecureString password) {
		passwords.put(handle, password);
	}

	@Override
	public WmSecureString retrievePassword(String handle) {
		return passwords.get(handle);
	}

	@Override
	public void removePassword(String handle) {
		passwords.remove(handle);
	}
}
