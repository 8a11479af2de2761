/*
 * Pairs a private key with its certificate chain so the two can be passed around as one value.
 */
package com.wm.security;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * A private key with its certificate chain, held in memory.
 */
public class ISKeyAndCert {
	private final PrivateKey privateKey;
	private final X509Certificate[] certificateChain;

	public ISKeyAndCert(PrivateKey privateKey, X509Certificate[] certificateChain) {
		this.privateKey = privateKey;
		this.certificateChain = certificateChain;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public X509Certificate[] getCertificateChain() {
		// Returns the array it was given, not a copy.
		return certificateChain;
	}
}
