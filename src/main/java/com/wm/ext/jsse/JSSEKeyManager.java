package com.wm.ext.jsse;

import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

/**
 * Offers one key entry of a keystore: the server alias on the server side, the client alias on
 * the client side, each only for a key type that its certificate's key has.
 */
public class JSSEKeyManager extends X509ExtendedKeyManager {
	private final KeyStore keyStore;
	private final char[] keyPass;
	private final String serverAlias;
	private final String clientAlias;

	public JSSEKeyManager(KeyStore keyStore, char[] keyPass, String serverAlias, String clientAlias) {
		this.keyStore = keyStore;
		this.keyPass = keyPass;
		this.serverAlias = serverAlias;
		this.clientAlias = clientAlias;
	}

	@Override
	public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
		for (String keyType : keyTypes) {
			if (holdsKey(clientAlias, keyType)) {
				return clientAlias;
			}
		}
		return null;
	}

	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		return holdsKey(serverAlias, keyType) ? serverAlias : null;
	}

	@Override
	public String chooseEngineClientAlias(String[] keyTypes, Principal[] issuers, SSLEngine engine) {
		return chooseClientAlias(keyTypes, issuers, null);
	}

	@Override
	public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
		return chooseServerAlias(keyType, issuers, null);
	}

	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers) {
		return aliases(keyType);
	}

	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return aliases(keyType);
	}

	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		try {
			Certificate[] chain = keyStore.getCertificateChain(alias);
			if (chain == null) {
				return null;
			}
			X509Certificate[] x509 = new X509Certificate[chain.length];
			System.arraycopy(chain, 0, x509, 0, chain.length);
			return x509;
		} catch (KeyStoreException e) {
			return null;
		}
	}

	@Override
	public PrivateKey getPrivateKey(String alias) {
		try {
			return (PrivateKey) keyStore.getKey(alias, keyPass);
		} catch (Exception e) {
			return null;
		}
	}

	/** The key entries with a key of the type. */
	private String[] aliases(String keyType) {
		ArrayList<String> list = new ArrayList<>();
		try {
			for (String alias : Collections.list(keyStore.aliases())) {
				if (holdsKey(alias, keyType)) {
					list.add(alias);
				}
			}
		} catch (KeyStoreException e) {
			return null;
		}
		return list.isEmpty() ? null : list.toArray(new String[0]);
	}

	/**
	 * True when the alias is a key entry whose certificate key has the type; a type such as
	 * "EC_RSA" names the key's algorithm first.
	 */
	private boolean holdsKey(String alias, String keyType) {
		try {
			if (alias == null || !keyStore.isKeyEntry(alias)) {
				return false;
			}
			Certificate cert = keyStore.getCertificate(alias);
			return cert != null && cert.getPublicKey().getAlgorithm().equalsIgnoreCase(keyType.split("_")[0]);
		} catch (KeyStoreException e) {
			return false;
		}
	}
}
