/*
 * Keeps one shared registry of connector properties. It is filled on the first lookup from every
 * <name>.properties file in the etc root, or in src/test/resources/etc when that root does not
 * exist. Each getProperties call also records the connector name in TelbetixConfiguration. For the
 * telbetix connector it builds a trust manager from the configured certificate store, merges it
 * with the JRE one and installs the result as the JVM default SSL context. getProperty chains
 * these steps: it loads, switches the current connector and returns one value.
 */
package com.telbetix.api.apiservice.configurations;

import com.telbetix.api.apiservice.ServerMain;
import com.telbetix.api.apiservice.models.configuration.TelbetixConfiguration;
import com.telbetix.api.apiservice.ssl.CustomTrustStoreBuilder;
import com.telbetix.api.apiservice.ssl.CustomX509TrustManagerFactory;
import com.telbetix.api.apiservice.ssl.X509TrustManagerAgglomerator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelbetixApiPropertiesHandler {

	private static TelbetixApiPropertiesHandler instance;
	private static final Logger LOGGER = LoggerFactory.getLogger(TelbetixApiPropertiesHandler.class);
	private Map<String, TelbetixApiProperties> allProperties = new HashMap<>();
	private static boolean sslEnabled = false;
	private String propertiesFilePath = "";
	/**
	 * The constructor does no I/O; all loading is deferred to getProperties.
	 */
	public static TelbetixApiPropertiesHandler getInstance() { 
		if (instance == null) {
			synchronized (TelbetixApiPropertiesHandler.class) {
				if (instance == null) {
					instance = new TelbetixApiPropertiesHandler();
				}
			}
		}
		return instance;
	}

	public String getPropertiesFilePath() {

		// Resolved once and cached. Passing an empty string to setPropertiesFilePath makes the
		// next call resolve the directory again.
		if (this.propertiesFilePath.isEmpty()) {

			if (new File(ServerMain.getEtcRoot()).exists()) {
				this.propertiesFilePath = ServerMain.getEtcRoot();
			} else {
				this.propertiesFilePath = "src/test/resources/etc";
			}
		}

		return this.propertiesFilePath;
	}

	/**
	 * Changing the path after properties are loaded does not reload them, because the registry is
	 * filled only while it is empty.
	 */
	public void setPropertiesFilePath(String propertiesFilePath) {		
		this.propertiesFilePath = propertiesFilePath;
	}

	public synchronized TelbetixApiProperties getProperties(String connectorName) {
		TelbetixApiProperties currentConnectorProperties = null;
		// Scanning happens only while the map is empty, so a folder with no matching files is
		// rescanned on every call.
		if (allProperties.isEmpty()) {

			File folder = new File(getPropertiesFilePath());

			for (final File fileEntry : folder.listFiles()) {
				// The test uses contains rather than endsWith, so "x.properties~" also splits into
				// two parts and is registered under key "x".
				if (fileEntry.isFile() && fileEntry.getName().contains(".properties")) {
					// Only names with exactly one dot count: "telbetix.properties" gives key "telbetix",
					// "telbetix.old.properties" is skipped.
					String[] split = fileEntry.getName().split("\\.");
					if (split.length == 2)
						allProperties.put(split[0], new TelbetixApiProperties(getPropertiesFilePath(), split[0]));
				}
			}
		}
		// An unknown connector name yields null.
		currentConnectorProperties = allProperties.getOrDefault(connectorName, null);

		// Set current connector
		TelbetixConfiguration.connectorName = connectorName;

		// Static flag: the JVM-wide SSL context is replaced only once, and a failed attempt leaves
		// it false so the next telbetix call retries.
		if (!sslEnabled) {
			// Only "telbetix" triggers SSL setup; "kokos", "sql" and every other name do nothing
			// here. A null connectorName makes the string switch throw NullPointerException.
			switch (connectorName) {
				case "kokos":
					break;
				case "telbetix":
					try {
						// Enable SSL for telbetix connector
						createCustomTrustStore(currentConnectorProperties);
						sslEnabled = true;

					} catch (KeyManagementException | NoSuchAlgorithmException
							| KeyStoreException | IllegalStateException
							| CertificateException | IOException e) {
						LOGGER.error("Error to initialize SSL Configuration", e);						
					}
					break;
				case "sql":
					break;
			}
		}

		return currentConnectorProperties;
	}

	/**
	 * Without telbetix.ssl=true, or with an empty store, only the JRE trust manager is installed.
	 */
	private static void createCustomTrustStore(TelbetixApiProperties properties) throws KeyManagementException,
			NoSuchAlgorithmException, KeyStoreException, IllegalStateException, CertificateException, IOException {		
		// default trust store
		X509TrustManager defaultTrustManager = CustomX509TrustManagerFactory.getJreTrustManager();
		KeyStore trustStore = null;

		// Boolean.valueOf is true only for "true" in any case, so a missing key leaves the custom
		// store off.
		if (Boolean.valueOf(properties.getProperty("telbetix.ssl"))) {
			trustStore = CustomTrustStoreBuilder.getInstance()
					.setSelfSignedCertAllowed(
							Boolean.valueOf(properties.getProperty("telbetix.ssl.accept.selfsigned")))
					.setCertsPath(Paths.get(properties.getProperty("telbetix.ssl.certs.directory")))
					.setTrustStoreFilepath(Paths.get(properties.getProperty("telbetix.ssl.trust.store.filepath")))
					.setPwdTrustStore(properties.getProperty("telbetix.ssl.trust.store.pwd")).build();
		}

		// The custom manager goes first in the agglomerator and the JRE manager second.
		if (trustStore != null && trustStore.size() != 0) {
			X509TrustManager manager = CustomX509TrustManagerFactory.getTrustManagerFor(trustStore);
			defaultTrustManager = new X509TrustManagerAgglomerator(manager, defaultTrustManager);
		}

		// create the trust manager and set it globally in the system
		setSystemTrustManager(defaultTrustManager);
	}

	private static void setSystemTrustManager(X509TrustManager mergedTrustManager)
			throws NoSuchAlgorithmException, KeyManagementException {
		LOGGER.info("Configuring SSLContext...");
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// Only the trust managers are supplied; the key managers are null, so the context falls
		// back to the JSSE defaults for them.
		sslContext.init(null, new TrustManager[] { mergedTrustManager }, new SecureRandom());
		// Sets the default for the whole JVM, so every later default TLS connection uses this
		// trust manager, not only telbetix.
		SSLContext.setDefault(sslContext);
	}

	public String getProperty(final String connectorName, String property) {
		// Requires a connector that has a properties file: for an unknown name getProperties
		// returns null and this call throws NullPointerException.
		return getProperties(connectorName).getProperty(property);
	}

}
