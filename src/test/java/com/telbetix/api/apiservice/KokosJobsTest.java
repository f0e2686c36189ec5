/*
 * Exercises the REST API end to end on the kokos connector, going through TestServer.send, which
 * starts the shared server on first use. The REST headers pick the connector and its key. run
 * posts an action alias with its parameters and requires HTTP 200, rows digs out the rows of the
 * first data table, and actions lists the configured actions. The server, KokosConnector and its
 * static authToken are shared singletons. Tests that change the actions file, the kokos password
 * or the token therefore put them back in finally blocks.
 */
package com.telbetix.api.apiservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.management.UnixOperatingSystemMXBean;
import com.telbetix.api.apiservice.configurations.TestProperties;
import com.telbetix.api.apiservice.connectors.KokosConnector;
import com.telbetix.api.apiservice.models.actions.TransformerCDATAFromXML;

import java.lang.management.ManagementFactory;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The jobs through the running server on the kokos connector, with the Kokos stand-in. */
class KokosJobsTest {

	/**
	 * Header pairs in the form TestServer.send takes them (name, value, name, value):
	 * connector-name selects the kokos connector and Authorization carries its REST key.
	 */
	private static final String[] REST = { "connector-name", "kokos", "Authorization", "kokos-rest-key" };

	/**
	 * The parameter objects are spliced raw into a JSON array, so "{\"TEXT\":\"ab\"}" becomes
	 * {"parameters":[{"TEXT":"ab"}]}. The response body is the assertion message, so a failure
	 * shows the server's answer.
	 */
	private static JSONObject run(String alias, String parameters) throws Exception {
		HttpResponse<String> response = TestServer.send("POST", "/v1/actions/" + alias, "{\"parameters\":[" + parameters + "]}", REST);
		assertEquals(200, response.statusCode(), response.body());
		return new JSONObject(response.body());
	}

	/**
	 * text is pasted unescaped into a JSON string, so it must not hold quotes or backslashes; the
	 * rows sit under payload.data[0], one table per entry of data.
	 */
	private static JSONArray rows(String alias, String text) throws Exception {
		return run(alias, "{\"TEXT\":\"" + text + "\"}").getJSONObject("payload").getJSONArray("data").getJSONObject(0).getJSONArray("rows");
	}

	private static JSONArray actions() throws Exception {
		return new JSONObject(TestServer.send("GET", "/v1/actions", null, REST).body()).getJSONObject("payload").getJSONArray("actions");
	}

	@Test
	void listsActions() throws Exception {
		// Six is the number of actions in the shipped etc/kokos.actions that TestServer copies;
		// adding or removing one there changes this count.
		assertEquals(6, actions().length());
	}

	@Test
	void missingActionsFileIsWrittenEmptyAndListsNone() throws Exception {
		// The server is started first so that TestServer.root is set before the file path is built
		// from it.
		TestServer.start();
		Path file = TestServer.root.resolve("etc/kokos.actions");
		// Moving the file instead of deleting it keeps its content for the finally block.
		Path aside = Files.move(file, file.resolveSibling("kokos.actions.aside"));
		try {
			// Reload makes the server read the actions file again. With the file gone, the server
			// writes "[]" in its place, as the next two assertions check.
			TestServer.send("POST", "/v1/reload", null, REST);
			assertEquals(0, actions().length());
			assertEquals("[]", Files.readString(file));
		} finally {
			// REPLACE_EXISTING is needed because the reload has just recreated the file; the
			// second reload brings the six actions back for the other tests.
			Files.move(aside, file, StandardCopyOption.REPLACE_EXISTING);
			TestServer.send("POST", "/v1/reload", null, REST);
		}
	}

	@Test
	void tableValueWinsAndEmptyValueFallsBackToK() throws Exception {
		// "ab cd" yields one row per word, so two rows.
		JSONArray two = rows("words", "ab cd");
		// similar compares by content, not key order; TEXT AB is the cell's value, which wins over
		// its code.
		assertTrue(new JSONObject("{\"CODE\":\"ab\",\"POS\":\"1\",\"TEXT\":\"AB\"}").similar(two.getJSONObject(0)), two.getJSONObject(0).toString());
		assertEquals("cd", two.getJSONObject(1).getString("CODE"));

		// A matrix built by hand whose only cell has an obj with k but no value is given straight
		// to kokosToRestApiJsonMat, without the server. Column A of the row then takes the k value
		// 7.
		JSONObject noValue = new JSONObject("{\"columns\":[],\"rows\":[{\"cells\":{\"A\":{\"obj\":{\"k\":\"7\"}}}}]}");
		assertEquals("7", KokosConnector.getInstance().kokosToRestApiJsonMat(noValue).getJSONArray("data").getJSONObject(0)
				.getJSONArray("rows").getJSONObject(0).getString("A"));
	}

	@Test
	void firstMessageIsPassedOn() throws Exception {
		// Two parameter objects are sent; only the first message of the answer is checked,
		// including its mode PN.
		JSONObject message = run("message", "{\"GRAVITY\":\"WARN\"},{\"TEXT\":\"careful\"}").getJSONArray("messages").getJSONObject(0);
		assertEquals("WARN", message.getString("gravity"));
		assertEquals("careful", message.getString("text"));
		assertEquals("PN", message.getString("mode"));
	}

	@Test
	void bareArrayComesUnderData() throws Exception {
		// The list action answers a plain array, which is placed as it is under payload.data
		// instead of being wrapped in a table.
		assertEquals("[\"ab\",\"cd\"]", run("list", "{\"TEXT\":\"ab cd\"}").getJSONObject("payload").getJSONArray("data").toString());
	}

	@Test
	void cdataActionAnswersTheJsonInside() throws Exception {
		// The whole response, not a payload, is the JSON carried inside the CDATA; length 5 is the
		// length of "ab cd".
		JSONObject inside = run("raw", "{\"TEXT\":\"ab cd\"}");
		assertTrue(new JSONObject("{\"length\":5,\"text\":\"ab cd\"}").similar(inside), inside.toString());
	}

	@Test
	void cdataTransformerAnswersJsonForPlainJsonEscapesAndText() throws Exception {
		TransformerCDATAFromXML transformer = new TransformerCDATAFromXML();
		ObjectMapper json = new ObjectMapper();
		JsonNode plain = json.readTree(transformer.post("{\"a\":\"say \\\"hi\\\" \\u00e9\"}", null, null)).get("CDATA");
		assertEquals("say \"hi\" \u00e9", plain.get("a").asText());
		JsonNode inString = json.readTree(transformer.post("{\"content\":\"<b><![CDATA[{\\\"t\\\":\\\"\\u00e9\\\"}]]></b>\"}", null, null)).get("CDATA");
		assertEquals("\u00e9", inString.get("t").asText());
		assertEquals("<a>x</a>", json.readTree(transformer.post("<a>x</a>", null, null)).get("CDATA").asText());
	}

	@Test
	void preTransformerSendsTheRequestInBase64() throws Exception {
		// The request action echoes what the server sent to Kokos, Base64-encoded, in the CODE of
		// its first row.
		String b64 = run("request", "{\"TEXT\":\"ab\"}").getJSONObject("payload").getJSONArray("data").getJSONObject(0)
				.getJSONArray("rows").getJSONObject(0).getString("CODE");
		// Decoded, it holds the incoming headers and body, so connector-name and the TEXT
		// parameter are both passed on.
		JSONObject request = new JSONObject(new String(Base64.getDecoder().decode(b64)));
		assertEquals("kokos", request.getJSONObject("headers").getString("connector-name"));
		assertEquals("ab", request.getJSONObject("body").getJSONArray("parameters").getJSONObject(0).getString("TEXT"));
		// The log under var/log must hold neither the REST key nor the encoded request.
		String log = Files.readString(TestServer.root.resolve("var/log/telbetix-rest-api.log"));
		assertFalse(log.contains("kokos-rest-key") || log.contains(b64));
	}

	@Test
	void aggregationFillsChildrenKeysFromTheirParentRow() throws Exception {
		// data holds one entry per parent row; the second one belongs to "cd".
		JSONArray data = run("letters", "{\"TEXT\":\"ab cd\"}").getJSONObject("payload").getJSONArray("data");
		// Its letters are c and d, and d carries its own upper list holding D, so the children are
		// filled two levels deep.
		JSONArray letters = data.getJSONObject(1).getJSONArray("letters");
		assertEquals("c", letters.getJSONObject(0).getString("CODE"));
		assertEquals("d", letters.getJSONObject(1).getString("CODE"));
		assertEquals("D", letters.getJSONObject(1).getJSONArray("upper").getJSONObject(0).getString("CODE"));
	}

	@Test
	void searchByTextAnswersTheNotImplementedBody() throws Exception {
		// Only the Error text in the payload is checked, not the status code.
		JSONObject response = new JSONObject(TestServer.send("GET", "/v1/searchbytext/ab", null, REST).body());
		assertEquals("Not implemented method", response.getJSONObject("payload").getString("Error"));
	}

	@Test
	void staleSessionLogsInAgain() throws Exception {
		// The first call logs in and stores a token in KokosConnector.authToken.
		rows("words", "ab");
		// A token unknown to the Kokos server makes the next call rejected; the connector must log
		// in again and repeat it, so zz still gives ZZ.
		KokosConnector.authToken = "forgotten-by-the-server";
		assertEquals("ZZ", rows("words", "zz").getJSONObject(0).getString("TEXT"));
	}

	@Test
	void failedLoginAfterAStaleSessionAnswersAnError() throws Exception {
		// The server is started first so the kokos settings are loaded before one of them is
		// changed.
		TestServer.start();
		// set returns the old password, which finally puts back. With the wrong password, the new
		// login after the stale token fails, and the call is answered with HTTP 500 and the
		// connector's error text.
		String password = TestProperties.set("kokos", "kokos.pwd", "wrong");
		KokosConnector.authToken = "forgotten-by-the-server";
		try {
			HttpResponse<String> response = TestServer.send("POST", "/v1/actions/words", "{\"parameters\":[{\"TEXT\":\"ab\"}]}", REST);
			assertEquals(500, response.statusCode());
			assertTrue(response.body().contains("Errore nella chiamata"), response.body());
		} finally {
			TestProperties.set("kokos", "kokos.pwd", password);
			// Clearing the token makes the next test log in afresh with the restored password.
			KokosConnector.authToken = null;
		}
	}

	@Test
	void loginsAndFunsLeaveNoConnectionOpen() throws Exception {
		TestServer.start();
		KokosConnector connector = KokosConnector.getInstance();
		// The cast works only on JVMs whose operating system bean exposes the open file descriptor
		// count, as on Unix-like systems.
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		// A warm-up call runs before the count, so resources opened once on first use are not
		// counted.
		connector.executeFun("F(EXB;SPLIT;WORDS) P(ab)");
		long before = os.getOpenFileDescriptorCount();
		// There are 20 rounds of a login check plus a fun. A leak of one descriptor per call would
		// add at least 20, above the 10 allowed.
		for (int i = 0; i < 20; i++) {
			assertTrue(connector.checkConnector());
			connector.executeFun("F(EXB;SPLIT;WORDS) P(ab)");
		}
		// A short pause lets sockets that are closing go away before the second count.
		Thread.sleep(200);
		assertTrue(os.getOpenFileDescriptorCount() - before < 10, (os.getOpenFileDescriptorCount() - before) + " more open files");
	}

	@Test
	void checkConnectorLogsInWithTheConfiguredUser() throws Exception {
		TestServer.start();
		// checkConnector logs in with the loaded kokos.user and kokos.pwd. With the password
		// changed in memory, it must answer false rather than throw.
		assertTrue(KokosConnector.getInstance().checkConnector());
		String password = TestProperties.set("kokos", "kokos.pwd", "wrong");
		try {
			assertFalse(KokosConnector.getInstance().checkConnector());
		} finally {
			TestProperties.set("kokos", "kokos.pwd", password);
		}
	}
}
