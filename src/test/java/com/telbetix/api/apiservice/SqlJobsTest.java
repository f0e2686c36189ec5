/*
 * Exercises the server end to end on the sql connector. payload requires HTTP 200 and unwraps the
 * payload, tablesOf runs the tables action on the /a39 path with that path's own key, and aliases
 * joins the listed aliases. The tests cover listing and showing actions, binding of parameters,
 * concurrent calls, reload, refused authentication, the connector's login check and the path of a
 * model file. Settings changed in memory are restored in finally blocks, and the SQL pool is
 * re-initialised afterwards.
 */
package com.telbetix.api.apiservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.api.apiservice.configurations.TelbetixApiConfig;
import com.telbetix.api.apiservice.configurations.TestProperties;
import com.telbetix.api.apiservice.connectors.SqlConnector;
import com.telbetix.api.apiservice.connectors.sql.SqlDbManager;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The jobs through the running server on the sql connector (MariaDB of this machine). */
class SqlJobsTest {

	/**
	 * This key works only on /v1; /a39 takes sql-a39-key, as
	 * refusesWrongKeyAndMissingAuthenticationType checks.
	 */
	private static final String[] REST = { "connector-name", "sql", "Authorization", "sql-rest-key" };

	private static JSONObject payload(HttpResponse<String> response) {
		assertEquals(200, response.statusCode(), response.body());
		return new JSONObject(response.body()).getJSONObject("payload");
	}

	/**
	 * The schema name is pasted unescaped into the JSON body; the rows are read from the first
	 * table under payload.data.
	 */
	private static JSONArray tablesOf(String schema) throws Exception {
		HttpResponse<String> response = TestServer.send("POST", "/a39/actions/tables",
				"{\"parameters\":[{\"SCHEMA\":\"" + schema + "\"}]}", "connector-name", "sql", "Authorization", "sql-a39-key");
		return payload(response).getJSONArray("data").getJSONObject(0).getJSONArray("rows");
	}

	@Test
	void startCopiesLogbackIntoEtcAndLogsUnderVar() throws Exception {
		// TestServer copies etc but skips logback.xml. Finding it in etc afterwards shows that the
		// server start put it there, and the log file shows that logging goes under var.
		TestServer.start();
		assertTrue(Files.exists(TestServer.root.resolve("etc/logback.xml")));
		assertTrue(Files.exists(TestServer.root.resolve("var/log/telbetix-rest-api.log")));
	}

	private static String aliases() throws Exception {
		JSONArray actions = payload(TestServer.send("GET", "/v1/actions", null, REST)).getJSONArray("actions");
		// Joins the aliases in list order with commas, for example "a,b", so the list's order
		// matters in comparisons.
		return IntStream.range(0, actions.length()).mapToObj(i -> actions.getJSONObject(i).getString("alias")).collect(Collectors.joining(","));
	}

	@Test
	void listsActions() throws Exception {
		JSONArray actions = payload(TestServer.send("GET", "/v1/actions", null, REST)).getJSONArray("actions");
		// Index 1 ties the test to the order of the actions in etc/sql.actions.
		assertEquals("tables", actions.getJSONObject(1).getString("alias"));
	}

	@Test
	void showsOneActionAndAnswersUnknownAliasAsJsonError() throws Exception {
		JSONObject action = payload(TestServer.send("GET", "/v1/actions/columns", null, REST));
		// The columns action's second declared parameter is TABLE.
		assertEquals("TABLE", action.getJSONArray("actionParameters").getJSONObject(1).getString("name"));

		HttpResponse<String> unknown = TestServer.send("GET", "/v1/actions/nope", null, REST);
		// An unknown alias gives HTTP 500 with a JSON body whose first message has gravity ERROR
		// and a fullText ending with the alias.
		assertEquals(500, unknown.statusCode());
		JSONObject message = new JSONObject(unknown.body()).getJSONArray("messages").getJSONObject(0);
		assertEquals("ERROR", message.getString("gravity"));
		assertTrue(message.getString("fullText").endsWith("Action: nope not found!"));
	}

	@Test
	void runsActionWithItsParameterBound() throws Exception {
		// The same action with two SCHEMA values must give different first tables, which shows the
		// parameter reaches the query.
		JSONArray mysql = tablesOf("mysql");
		JSONArray informationSchema = tablesOf("information_schema");
		assertTrue(mysql.length() > 0);
		assertNotEquals(mysql.getJSONObject(0).getString("TABLE_NAME"), informationSchema.getJSONObject(0).getString("TABLE_NAME"));
		// In MariaDB, the tables of information_schema report the type SYSTEM VIEW.
		assertEquals("SYSTEM VIEW", informationSchema.getJSONObject(0).getString("TABLE_TYPE"));
	}

	@Test
	void concurrentRunsAllAnswer() throws Exception {
		// 24 requests spread over 8 threads keep several calls in flight at once against the
		// connector.
		ExecutorService clients = Executors.newFixedThreadPool(8);
		try {
			List<Future<JSONArray>> runs = new ArrayList<>();
			for (int i = 0; i < 24; i++) {
				runs.add(clients.submit(() -> tablesOf("mysql")));
			}
			for (Future<JSONArray> run : runs) {
				// get rethrows the failure of any request, so each of the 24 must succeed with at
				// least one row.
				assertTrue(run.get().length() > 0);
			}
		} finally {
			// shutdown comes after every future has been awaited, so no request is cut short.
			clients.shutdown();
		}
	}

	@Test
	void reloadReadsTheActionsFileAgain() throws Exception {
		// The server is started first so that TestServer.root is set before the file path is
		// built.
		TestServer.start();
		Path file = TestServer.root.resolve("etc/sql.actions");
		String before = aliases();
		JSONArray stored = new JSONArray(Files.readString(file));
		// Appends an action with no parameters to the stored JSON array and writes the array back.
		stored.put(new JSONObject("{\"alias\":\"added\",\"fun\":\"SELECT 1\",\"sqlParameters\":[]}"));
		Files.writeString(file, stored.toString());
		// The edit alone changes nothing, since the list is kept in memory until a reload.
		assertEquals(before, aliases());
		HttpResponse<String> response = TestServer.send("POST", "/v1/reload", null, REST);
		// The reload answers MSG001 as the text of its first message.
		assertEquals(TelbetixApiConfig.MSG001, new JSONObject(response.body()).getJSONArray("messages").getJSONObject(0).getString("fullText"));
		// The new alias is appended after the existing ones.
		assertEquals(before + ",added", aliases());
	}

	@Test
	void searchByTextIsNotImplementedOnSql() throws Exception {
		HttpResponse<String> response = TestServer.send("GET", "/v1/searchbytext/abc", null, REST);
		// The sql connector answers 500 with "not yet implemented", while kokos answers a body.
		assertEquals(500, response.statusCode());
		assertTrue(response.body().contains("not yet implemented"));
	}

	@Test
	void refusesWrongKeyAndMissingAuthenticationType() throws Exception {
		// Each key is bound to its path, so both mismatches are refused with 401.
		assertEquals(401, TestServer.send("GET", "/v1/actions", null, "connector-name", "sql", "Authorization", "sql-a39-key").statusCode());
		assertEquals(401, TestServer.send("GET", "/a39/actions", null, "connector-name", "sql", "Authorization", "sql-rest-key").statusCode());
		// The noauth connector written by TestServer names its keys but sets no authentication
		// type. Any request to it is refused with a body starting "Auth type not defined".
		HttpResponse<String> noType = TestServer.send("GET", "/v1/actions", null, "connector-name", "noauth");
		assertEquals(401, noType.statusCode());
		assertTrue(noType.body().startsWith("Auth type not defined"));
	}

	@Test
	void checkConnectorOpensWithTheConfiguredUser() throws Exception {
		TestServer.start();
		assertTrue(SqlConnector.getInstance().checkConnector());
		String password = TestProperties.set("sql", "sql.pwd", "wrong");
		try {
			// the manager reads its settings when it starts
			SqlDbManager.getInstance().init();
			// After the re-initialisation with the wrong password, checkConnector must answer
			// false rather than throw.
			assertFalse(SqlConnector.getInstance().checkConnector());
		} finally {
			TestProperties.set("sql", "sql.pwd", password);
			// Re-initialising again after the restore gives later tests a working manager.
			SqlDbManager.getInstance().init();
		}
	}

	@Test
	void filePathIsInsideTheRunningContext() throws Exception {
		TestServer.start();
		// The models folder is created before the call; the expected path is
		// etc/swagger/models/<name>.json under the copied etc.
		Files.createDirectories(TestServer.root.resolve("etc/swagger/models"));
		assertEquals(TestServer.root.resolve("etc/swagger/models/Order.json").toString(), TelbetixApiConfig.getFilePath("Order"));
	}
}
