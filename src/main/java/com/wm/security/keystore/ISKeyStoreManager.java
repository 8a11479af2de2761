/*
 * Registers keystore and truststore wrappers by alias in concurrent maps on one shared instance,
 * and keeps a set of listeners for each truststore alias. reloadTrustStore looks up the wrapper,
 * makes it read its file again on next use, then calls each listener registered for that alias.
 * The truststore map is package-visible so other classes in the package read it directly.
 */
package com.wm.security.keystore;

import java.security.KeyStoreException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import com.wm.util.ServerException;

/**
 * The keystores and truststores of the server by alias, for its one tenant, and the listeners
 * told when a truststore is reloaded.
 */
public class ISKeyStoreManager {
	private static final ISKeyStoreManager instance = new ISKeyStoreManager();

	private final Map<String, ISKeyStoreWrapper> keyStores = new ConcurrentHashMap<>();
	final Map<String, ISKeyStoreWrapper> trustStores = new ConcurrentHashMap<>();
	private final Map<String, Set<ISTruststoreListenerIf>> listeners = new ConcurrentHashMap<>();

	public static ISKeyStoreManager getInstance() {
		return instance;
	}

	public void registerKeyStore(String alias, ISKeyStoreWrapper store) {
		keyStores.put(alias, store);
	}

	public void registerTrustStore(String alias, ISKeyStoreWrapper store) {
		trustStores.put(alias, store);
	}

	public String getTenantPackageName() {
		return "default";
	}

	/** The name of the file that configures the tenant's truststore. */
	public String getTrustStoreConfigFileName(String packageName, String trustStoreAlias) {
		// For package "default" and alias "ts1" this gives "default/config/truststores/ts1.cnf".
		return packageName + "/config/truststores/" + trustStoreAlias + ".cnf";
	}

	public void registerTruststoreListener(ISTruststoreListenerIf listener, String trustStoreAlias) {
		// CopyOnWriteArraySet ignores a listener added twice, and lets reloadTrustStore iterate
		// while others register or unregister.
		listeners.computeIfAbsent(trustStoreAlias, a -> new CopyOnWriteArraySet<>()).add(listener);
	}

	public void unregisterTruststoreListener(ISTruststoreListenerIf listener, String trustStoreAlias) {
		Set<ISTruststoreListenerIf> set = listeners.get(trustStoreAlias);
		if (set != null) {
			set.remove(listener);
		}
	}

	/** Reads the truststore's file again and tells its listeners. */
	public void reloadTrustStore(String trustStoreAlias) throws ServerException {
		ISKeyStoreWrapper store = trustStores.get(trustStoreAlias);
		if (store == null) {
			throw new ServerException(new KeyStoreException("No truststore " + trustStoreAlias));
		}
		store.reload();
		// Listeners run in turn; if one throws ServerException the rest are not told, though the
		// store has already been reset.
		for (ISTruststoreListenerIf listener : listeners.getOrDefault(trustStoreAlias, Set.of())) {
			listener.trustStoreRefreshed(trustStoreAlias);
		}
	}

	ISKeyStoreWrapper getKeyStoreWrapper(String alias) {
		return keyStores.get(alias);
	}
}
