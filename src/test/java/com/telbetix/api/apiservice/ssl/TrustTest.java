/*
 * Checks that the custom trust store builder keeps the single self-signed certificate from the
 * test certificate folder only when self-signed certificates are allowed. It also checks that an
 * agglomerated trust manager accepts a chain as soon as any one of its managers accepts it. Every
 * build writes its PKCS12 store to the same file in the temporary folder, with the password "pwd".
 */
package com.telbetix.api.apiservice.ssl;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrustTest {

	private static final Path CERTS = Path.of("src/test/resources/certs");

	@TempDir
	Path dir;

	/**
	 * Builds a store from the test certificates, saved to the same file every time, so each call
	 * replaces what the one before it wrote.
	 */
	private KeyStore build(boolean selfSignedAllowed) throws Exception {
		return CustomTrustStoreBuilder.getInstance().setSelfSignedCertAllowed(selfSignedAllowed).setCertsPath(CERTS)
				.setTrustStoreFilepath(dir.resolve("store.p12")).setPwdTrustStore("pwd").build();
	}

	@Test
	void selfSignedCertificateOnlyWhenAllowed() throws Exception {
		assertEquals(1, build(true).size());
		assertEquals(0, build(false).size());
		// Reopening the file after build(false) finds no entries, so the file holds the result of
		// the last build, not the first.
		assertEquals(0, KeyStore.getInstance(dir.resolve("store.p12").toFile(), "pwd".toCharArray()).size());
	}

	@Test
	void trustedWhenOneManagerTrusts() throws Exception {
		X509Certificate[] chain;
		try (InputStream in = Files.newInputStream(CERTS.resolve("telbetix-host.pem"))) {
			chain = new X509Certificate[] { (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in) };
		}
		X509TrustManager jre = CustomX509TrustManagerFactory.getJreTrustManager();
		X509TrustManager both = new X509TrustManagerAgglomerator(CustomX509TrustManagerFactory.getTrustManagerFor(build(true)), jre);
		// The JRE's default trust on its own rejects the host certificate. Wrapping the custom
		// manager with it makes the certificate accepted. Wrapping the JRE manager alone still
		// rejects it, so the acceptance comes from the custom store.
		assertThrows(CertificateException.class, () -> jre.checkServerTrusted(chain, "ECDHE_ECDSA"));
		assertDoesNotThrow(() -> both.checkServerTrusted(chain, "ECDHE_ECDSA"));
		assertThrows(CertificateException.class, () -> new X509TrustManagerAgglomerator(jre).checkServerTrusted(chain, "ECDHE_ECDSA"));
		// The accepted issuers are those of both managers together: the JRE's own plus the one
		// self-signed certificate.
		assertEquals(jre.getAcceptedIssuers().length + 1, both.getAcceptedIssuers().length);
	}
}
