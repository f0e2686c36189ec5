/*
 * Builds the trust managers of a key store with the platform's default algorithm and returns the
 * first X509 one.
 */
package com.telbetix.api.apiservice.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Hands out the X509 trust manager of a key store, or of the JRE's own trust store.
 */
public class CustomX509TrustManagerFactory {

	public static X509TrustManager getJreTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
		// A null key store makes the factory use the JRE's default trust store.
		return getTrustManagerFor(null);
	}

	public static X509TrustManager getTrustManagerFor(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore);
		// Without an X509 manager the method ends in the IllegalStateException below.
		for (TrustManager trustManager : factory.getTrustManagers()) {
			if (trustManager instanceof X509TrustManager) {
				return (X509TrustManager) trustManager;
			}
		}
		throw new IllegalStateException("No X509TrustManager for the key store");
	}
}
