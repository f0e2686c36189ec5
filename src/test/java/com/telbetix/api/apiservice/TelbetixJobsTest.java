/*
 * Exercises the server end to end on the telbetix connector. run and rows post an action with the
 * REST key, unless a test passes Authorization headers of its own; rows reads payload.rows
 * directly. The tests cover grid conversion, encoding of parameters, trees, messages, aggregation,
 * a failing worker handing back its connection, search by text, credential checks, the BASIC and
 * user-scoped API key types, and trust of the certificates folder over TLS. Changed settings are
 * restored in finally blocks.
 */
package com.telbetix.api.apiservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.api.apiservice.authentication.ApiKeyClaims;
import com.telbetix.api.apiservice.authentication.ApiKeyManager;
import com.telbetix.api.apiservice.configurations.TelbetixApiConfig;
import com.telbetix.api.apiservice.configurations.TestProperties;
import com.telbetix.api.apiservice.connectors.TelbetixApiDataSourceWorker;
import com.telbetix.api.apiservice.connectors.TelbetixConnector;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The jobs through the running server on the telbetix connector (no connector-name header), with the host stand-in. */
class TelbetixJobsTest {

	/**
	 * Only an Authorization pair is given.
	 */
	private static final String[] REST = { "Authorization", "telbetix-rest-key" };

	/**
	 * When headers are given, they replace REST completely, which lets a test send another
	 * authentication type.
	 */
	private static JSONObject run(String alias, String parameters, String... headers) throws Exception {
		HttpResponse<String> response = TestServer.send("POST", "/v1/actions/" + alias, "{\"parameters\":[" + parameters + "]}",
				headers.length == 0 ? REST : headers);
		assertEquals(200, response.statusCode(), response.body());
		return new JSONObject(response.body());
	}

	private static JSONArray rows(String alias, String text, String... headers) throws Exception {
		// Unlike the kokos answer, the telbetix grid's rows sit directly under payload.
		return run(alias, "{\"TEXT\":\"" + text + "\"}", headers).getJSONObject("payload").getJSONArray("rows");
	}

	@Test
	void listsActions() throws Exception {
		JSONObject list = new JSONObject(TestServer.send("GET", "/v1/actions", null, REST).body());
		// Five is the number of actions in the shipped etc/telbetix.actions.
		assertEquals(5, list.getJSONObject("payload").getJSONArray("actions").length());
	}

	@Test
	void gridCellsGiveTheirTextOrElseTheirCode() throws Exception {
		JSONObject grid = run("words", "{\"TEXT\":\"ab cd\"}").getJSONObject("payload");
		// SESSION is empty with the REST key; with a user-scoped API key it holds the session id,
		// as authorisationFollowsTheConnectorsType checks.
		assertTrue(new JSONObject("{\"CODE\":\"ab\",\"POS\":\"1\",\"TEXT\":\"AB\",\"SESSION\":\"\"}").similar(grid.getJSONArray("rows").getJSONObject(0)), grid.getJSONArray("rows").getJSONObject(0).toString());
		assertEquals("CN;COD", grid.getJSONArray("columns").getJSONObject(0).getString("canonicalForm"));
	}

	@Test
	void jsonParameterGoesInBase64AndNumberAsItIs() throws Exception {
		// A TEXT holding JSON, escaped once for Java and once for the request body, reaches the
		// host Base64-encoded, and CODE echoes that encoding. The number 42 is sent as its plain
		// digits.
		assertEquals(Base64.getEncoder().encodeToString("{\"a\":1}".getBytes()), rows("words", "{\\\"a\\\":1}").getJSONObject(0).getString("CODE"));
		assertEquals("42", run("words", "{\"TEXT\":42}").getJSONObject("payload").getJSONArray("rows").getJSONObject(0).getString("CODE"));
	}

	@Test
	void treeGivesItsFirstLevel() throws Exception {
		JSONArray tree = rows("tree", "ab cd");
		// Only the first level comes back. The node for cd carries the exec for its next level,
		// and its code is the key of its text CD.
		assertTrue(new JSONObject("{\"exec\":\"F(EXB;SPLIT;CHARS) P(cd)\",\"cd\":\"CD\"}").similar(tree.getJSONObject(1)), tree.getJSONObject(1).toString());
	}

	@Test
	void firstMessageIsPassedOn() throws Exception {
		JSONObject error = run("message", "{\"GRAVITY\":\"ERROR\"},{\"TEXT\":\"failed\"}").getJSONArray("messages").getJSONObject(0);
		assertEquals("ERROR", error.getString("gravity"));
		assertEquals("failed", error.getString("text"));
		assertEquals("PN", error.getString("mode"));
		// Gravity ERROR gives MSG011 as fullText, and INFO gives MSG001.
		assertEquals(TelbetixApiConfig.MSG011, error.getString("fullText"));
		JSONObject info = run("message", "{\"GRAVITY\":\"INFO\"},{\"TEXT\":\"done\"}").getJSONArray("messages").getJSONObject(0);
		assertEquals("INFO", info.getString("gravity"));
		assertEquals(TelbetixApiConfig.MSG001, info.getString("fullText"));
	}

	@Test
	void cdataActionAnswersTheJsonInside() throws Exception {
		JSONObject inside = run("raw", "{\"TEXT\":\"ab cd\"}");
		assertTrue(new JSONObject("{\"length\":5,\"text\":\"ab cd\"}").similar(inside), inside.toString());
	}

	@Test
	void aggregationFillsChildrenKeysFromTheirParentRow() throws Exception {
		JSONArray data = run("letters", "{\"TEXT\":\"ab cd\"}").getJSONObject("payload").getJSONArray("data");
		// D is the TEXT of the second letter under the row for "cd".
		assertEquals("D", data.getJSONObject(1).getJSONArray("letters").getJSONObject(1).getString("TEXT"));
	}

	@Test
	void aWorkerThatFailsGivesItsConnectionBack() throws Exception {
		// A first request makes sure the server and its connector are started before the singleton
		// is fetched.
		TestServer.send("GET", "/v1/actions", null, REST);
		TelbetixConnector connector = TelbetixConnector.getInstance();
		// a tree holds no grid; more failures than the pool's telbetix.maxTotal
		for (int i = 0; i < 9; i++) {
			assertThrows(RuntimeException.class, () -> new TelbetixApiDataSourceWorker("F(TRE;SPLIT;WORDS) P(ab)", connector, new ArrayList<>()).call());
		}
		// checkConnector can get a pooled connection only if every one of the failing workers
		// above gave its connection back.
		assertTrue(connector.checkConnector());
	}

	@Test
	void searchByTextAnswersTheHostGrid() throws Exception {
		// %20 decodes to a space; BAR in the second row shows that the text reached the host as
		// two words.
		JSONObject response = new JSONObject(TestServer.send("GET", "/v1/searchbytext/foo%20bar", null, REST).body());
		assertEquals("BAR", response.getJSONObject("payload").getJSONArray("rows").getJSONObject(1).getString("TEXT"));
	}

	@Test
	void connectorSignsOnOnlyTheConfiguredProfile() throws Exception {
		TestServer.send("GET", "/v1/actions", null, REST);
		TelbetixConnector connector = TelbetixConnector.getInstance();
		assertTrue(connector.checkConnector());
		// Only the right password for TELBETIX is accepted.
		assertTrue(connector.validateCredentials("TELBETIX", "telbetix-pwd"));
		assertFalse(connector.validateCredentials("TELBETIX", "wrong"));
	}

	@Test
	void authorisationFollowsTheConnectorsType() throws Exception {
		// Switches the telbetix connector to BASIC in the loaded settings; the old type is
		// returned and restored in finally.
		String type = TestProperties.set("telbetix", "telbetix.authenticationType", "BASIC");
		try {
			// Basic credentials are user:password in Base64. The right pair runs an action, and a
			// wrong password gets 401.
			String right = "Basic " + Base64.getEncoder().encodeToString("TELBETIX:telbetix-pwd".getBytes());
			String wrong = "Basic " + Base64.getEncoder().encodeToString("TELBETIX:nope".getBytes());
			assertEquals("AB", rows("words", "ab", "Authorization", right).getJSONObject(0).getString("TEXT"));
			assertEquals(401, TestServer.send("GET", "/v1/actions", null, "Authorization", wrong).statusCode());

			TestProperties.set("telbetix", "telbetix.authenticationType", "USER_SCOPE_APIKEY");
			// A session from authenticate is put into claims and signed with the secret the server
			// is expected to hold. The action then runs in that session, echoed in SESSION, and a
			// key signed with another secret is refused with 401.
			String session = TelbetixConnector.getInstance().authenticate("TELBETIX", "telbetix-pwd");
			ApiKeyClaims claims = new ApiKeyClaims();
			claims.setSessionId(session);
			String key = new ApiKeyManager("change-this-secret", Instant.now().plusSeconds(60)).sign(claims);
			assertEquals(session, rows("words", "ab", "Authorization", key).getJSONObject(0).getString("SESSION"));
			String otherKey = new ApiKeyManager("other-secret", Instant.now().plusSeconds(60)).sign(claims);
			assertEquals(401, TestServer.send("GET", "/v1/actions", null, "Authorization", otherKey).statusCode());
		} finally {
			TestProperties.set("telbetix", "telbetix.authenticationType", type);
		}
	}

	@Test
	void trustStoreAndTheDefaultTlsContextHoldTheCertificatesFolder() throws Exception {
		// A first request makes the server start, which writes var/truststore.p12 from the
		// certificates folder.
		TestServer.send("GET", "/v1/actions", null, REST);
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(TestServer.root.resolve("var/truststore.p12"))) {
			store.load(in, "changeit".toCharArray());
		}
		// The first alias of the store is read, and its certificate must be the one copied into
		// the certificates folder.
		Certificate certificate = store.getCertificate(store.aliases().nextElement());
		assertEquals("CN=telbetix-host", ((X509Certificate) certificate).getSubjectX500Principal().getName());

		// a TLS server of that certificate, its key kept outside the certs folder
		String key = Files.readString(Path.of("src/test/resources/telbetix-host.key")).replaceAll("-----[A-Z ]+-----", "");
		// Builds a server identity in memory from the key file and the certificate taken from the
		// trust store.
		KeyStore identity = KeyStore.getInstance("PKCS12");
		identity.load(null, null);
		// The PEM armour is stripped, and the MIME decoder skips the line breaks of the body; the
		// key is EC in PKCS#8.
		identity.setKeyEntry("host", KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(key))),
				"pwd".toCharArray(), new Certificate[] { certificate });
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(identity, "pwd".toCharArray());
		SSLContext server = SSLContext.getInstance("TLS");
		server.init(keys.getKeyManagers(), null, null);
		// Port 0 picks a free port, with a backlog of 1 on loopback only.
		try (ServerSocket listener = server.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Accepts one connection and runs the handshake; the server side's errors are ignored,
			// since the client's handshake decides the result.
			new Thread(() -> {
				try (SSLSocket accepted = (SSLSocket) listener.accept()) {
					accepted.startHandshake();
				} catch (IOException e) {
					// the client reports the outcome
				}
			}).start();
			// SSLContext.getDefault is the JVM-wide context; its handshake succeeds only if the
			// default trust includes the certificate from the certificates folder, and otherwise
			// the exception fails the test.
			try (SSLSocket client = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket(InetAddress.getLoopbackAddress(), listener.getLocalPort())) {
				client.startHandshake();
			}
		}
	}
}
