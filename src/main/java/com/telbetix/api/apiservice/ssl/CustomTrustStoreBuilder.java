/*
 * Gathers the X.509 certificates found in the files of one folder into an in-memory key store of
 * the default type, and writes that store to a file. The setters return the builder so they can be
 * chained. build reads certsPath, trustStoreFilepath and pwdTrustStore, so all three must be set
 * before it runs. Self-signed certificates are dropped unless selfSignedCertAllowed is true; it
 * defaults to false.
 */
package com.telbetix.api.apiservice.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Builds a trust store from the X.509 certificate files of a folder and writes it to the trust
 * store file.
 */
public class CustomTrustStoreBuilder {

	private boolean selfSignedCertAllowed;
	private Path certsPath;
	private Path trustStoreFilepath;
	private String pwdTrustStore;

	public static CustomTrustStoreBuilder getInstance() {
		// Each call returns a fresh builder, so callers share no settings.
		return new CustomTrustStoreBuilder();
	}

	public CustomTrustStoreBuilder setSelfSignedCertAllowed(boolean selfSignedCertAllowed) {
		this.selfSignedCertAllowed = selfSignedCertAllowed;
		return this;
	}

	public CustomTrustStoreBuilder setCertsPath(Path certsPath) {
		this.certsPath = certsPath;
		return this;
	}

	public CustomTrustStoreBuilder setTrustStoreFilepath(Path trustStoreFilepath) {
		this.trustStoreFilepath = trustStoreFilepath;
		return this;
	}

	public CustomTrustStoreBuilder setPwdTrustStore(String pwdTrustStore) {
		this.pwdTrustStore = pwdTrustStore;
		return this;
	}

	/**
	 * Every certificate of every file in the folder goes in, a self-signed one only when allowed.
	 * A file that holds no certificate fails the build.
	 */
	public KeyStore build() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with null creates an empty store; a key store must be loaded before it accepts
		// entries.
		trustStore.load(null, null);
		CertificateFactory factory = CertificateFactory.getInstance("X.509");

		try (DirectoryStream<Path> files = Files.newDirectoryStream(certsPath)) {
			for (Path file : files) {
				// Subfolders and other non-regular entries are skipped.
				if (!Files.isRegularFile(file)) {
					continue;
				}
				try (InputStream in = Files.newInputStream(file)) {
					// The index counts only the certificates added from this file. Example: in
					// ca.pem, if a self-signed first certificate is dropped, the second becomes
					// "ca.pem-0". File names are unique within a folder, so aliases do not
					// collide.
					int index = 0;
					for (Certificate certificate : factory.generateCertificates(in)) {
						if (selfSignedCertAllowed || !isSelfSigned((X509Certificate) certificate)) {
							trustStore.setCertificateEntry(file.getFileName() + "-" + index++, certificate);
						}
					}
				}
			}
		}

		if (trustStoreFilepath.getParent() != null) {
			Files.createDirectories(trustStoreFilepath.getParent());
		}
		// An existing store file is overwritten.
		try (OutputStream out = Files.newOutputStream(trustStoreFilepath)) {
			trustStore.store(out, pwdTrustStore.toCharArray());
		}
		return trustStore;
	}

	private static boolean isSelfSigned(X509Certificate certificate) {
		// The cheap name comparison runs first; the signature check with the certificate's own key
		// then settles it.
		if (!certificate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
			return false;
		}
		try {
			certificate.verify(certificate.getPublicKey());
			return true;
		} catch (GeneralSecurityException e) {
			return false;
		}
	}
}
