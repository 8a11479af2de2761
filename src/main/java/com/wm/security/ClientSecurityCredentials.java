package com.wm.security;

/**
 * The client credentials of one outbound call, passed in the context as
 * "clientSecurityCredentials": a keystore and key alias, a truststore alias, or a key and
 * certificate held in memory, which take precedence over the keystore.
 */
public class ClientSecurityCredentials {
	private final String keystoreAlias;
	private final String keyAlias;
	private final String trustStoreAlias;
	private final ISKeyAndCert keyAndCert;

	public ClientSecurityCredentials(String keystoreAlias, String keyAlias, String trustStoreAlias, ISKeyAndCert keyAndCert) {
		this.keystoreAlias = keystoreAlias;
		this.keyAlias = keyAlias;
		this.trustStoreAlias = trustStoreAlias;
		this.keyAndCert = keyAndCert;
	}

	public String getKeystoreAlias() {
		return keystoreAlias;
	}

	public String getKeyAlias() {
		return keyAlias;
	}

	public String getTrustStoreAlias() {
		return trustStoreAlias;
	}

	public ISKeyAndCert getKeyAndCert() {
		return keyAndCert;
	}
}
