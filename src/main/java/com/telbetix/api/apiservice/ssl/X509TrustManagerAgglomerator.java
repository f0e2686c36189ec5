/*
 * Asks its trust managers in the given order and stops at the first that accepts the chain.
 * getAcceptedIssuers joins every manager's issuers and keeps duplicates.
 */
package com.telbetix.api.apiservice.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a chain when one of its trust managers trusts it.
 */
public class X509TrustManagerAgglomerator implements X509TrustManager {

	/**
	 * Lets the client check and the server check share one loop.
	 */
	private interface Check {
		void run(X509TrustManager trustManager) throws CertificateException;
	}

	private final X509TrustManager[] trustManagers;

	public X509TrustManagerAgglomerator(X509TrustManager... trustManagers) {
		this.trustManagers = trustManagers;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		check(trustManager -> trustManager.checkClientTrusted(chain, authType));
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		check(trustManager -> trustManager.checkServerTrusted(chain, authType));
	}

	/**
	 * Throws the refusal of the last manager when none trusts.
	 */
	private void check(Check check) throws CertificateException {
		// This placeholder is thrown only when no managers were given.
		CertificateException refusal = new CertificateException("No trust manager");
		for (X509TrustManager trustManager : trustManagers) {
			try {
				check.run(trustManager);
				// Order decides which refusal is thrown, not whether the chain is trusted.
				return;
			} catch (CertificateException e) {
				refusal = e;
			}
		}
		throw refusal;
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return Arrays.stream(trustManagers).flatMap(trustManager -> Arrays.stream(trustManager.getAcceptedIssuers()))
				.toArray(X509Certificate[]::new);
	}
}
