package com.telbetix.api.apiservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.api.apiservice.configurations.TelbetixApiConfig;

import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The jobs through the running server on the sql connector (MariaDB of this machine). */
class SqlJobsTest {

	private static final String[] REST = { "connector-name", "sql", "Authorization", "sql-rest-key" };

	private static JSONObject payload(HttpResponse<String> response) {
		assertEquals(200, response.statusCode(), response.body());
		return new JSONObject(response.body()).getJSONObject("payload");
	}

	private static JSONArray tablesOf(String schema) throws Exception {
		HttpResponse<String> response = TestServer.send("POST", "/a39/actions/tables",
				"{\"parameters\":[{\"SCHEMA\":\"" + schema + "\"}]}", "connector-name", "sql", "Authorization", "sql-a39-key");
		return payload(response).getJSONArray("data").getJSONObject(0).getJSONArray("rows");
	}

	@Test
	void startCopiesLogbackIntoEtcAndLogsUnderVar() throws Exception {
		TestServer.start();
		assertTrue(Files.exists(TestServer.root.resolve("etc/logback.xml")));
		assertTrue(Files.exists(TestServer.root.resolve("var/log/telbetix-rest-api.log")));
	}

	@Test
	void listsActions() throws Exception {
		JSONArray actions = payload(TestServer.send("GET", "/v1/actions", null, REST)).getJSONArray("actions");
		assertEquals("tables", actions.getJSONObject(1).getString("alias"));
	}

	@Test
	void showsOneActionAndAnswersUnknownAliasAsJsonError() throws Exception {
		JSONObject action = payload(TestServer.send("GET", "/v1/actions/columns", null, REST));
		assertEquals("TABLE", action.getJSONArray("actionParameters").getJSONObject(1).getString("name"));

		HttpResponse<String> unknown = TestServer.send("GET", "/v1/actions/nope", null, REST);
		assertEquals(500, unknown.statusCode());
		JSONObject message = new JSONObject(unknown.body()).getJSONArray("messages").getJSONObject(0);
		assertEquals("ERROR", message.getString("gravity"));
		assertTrue(message.getString("fullText").endsWith("Action: nope not found!"));
	}

	@Test
	void runsActionWithItsParameterBound() throws Exception {
		JSONArray mysql = tablesOf("mysql");
		JSONArray informationSchema = tablesOf("information_schema");
		assertTrue(mysql.length() > 0);
		assertNotEquals(mysql.getJSONObject(0).getString("TABLE_NAME"), informationSchema.getJSONObject(0).getString("TABLE_NAME"));
		assertEquals("SYSTEM VIEW", informationSchema.getJSONObject(0).getString("TABLE_TYPE"));
	}

	@Test
	void reloadsActions() throws Exception {
		HttpResponse<String> response = TestServer.send("POST", "/v1/reload", null, REST);
		assertEquals(TelbetixApiConfig.MSG001, new JSONObject(response.body()).getJSONArray("messages").getJSONObject(0).getString("fullText"));
		assertEquals(3, payload(TestServer.send("GET", "/v1/actions", null, REST)).getJSONArray("actions").length());
	}

	@Test
	void searchByTextIsNotImplementedOnSql() throws Exception {
		HttpResponse<String> response = TestServer.send("GET", "/v1/searchbytext/abc", null, REST);
		assertEquals(500, response.statusCode());
		assertTrue(response.body().contains("not yet implemented"));
	}

	@Test
	void refusesWrongOrMissingKeyAndMissingAuthenticationType() throws Exception {
		assertEquals(401, TestServer.send("GET", "/v1/actions", null, "connector-name", "sql", "Authorization", "sql-a39-key").statusCode());
		assertEquals(401, TestServer.send("GET", "/a39/actions", null, "connector-name", "sql", "Authorization", "sql-rest-key").statusCode());
		assertEquals(401, TestServer.send("GET", "/a39/actions", null, "connector-name", "sql").statusCode());
		HttpResponse<String> noType = TestServer.send("GET", "/v1/actions", null, "connector-name", "noauth");
		assertEquals(401, noType.statusCode());
		assertTrue(noType.body().startsWith("Auth type not defined"));
	}

	@Test
	void filePathIsInsideTheRunningContext() throws Exception {
		TestServer.start();
		Files.createDirectories(TestServer.root.resolve("etc/swagger/models"));
		assertEquals(TestServer.root.resolve("etc/swagger/models/Order.json").toString(), TelbetixApiConfig.getFilePath("Order"));
	}
}
