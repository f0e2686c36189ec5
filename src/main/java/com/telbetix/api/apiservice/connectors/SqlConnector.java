/*
 * Runs SQL actions against the database configured under the "sql" connector and returns their
 * rows as JSON. executeAction opens the shared SqlDbManager connection, binds and runs the
 * action's statement, and converts the ResultSet into a JSON object with "rows" and "columns". It
 * returns that object in a response with status 200, or status 500 with the exception message.
 * fetchActionList loads action definitions from sql.actions in the properties folder when
 * sql.useActionStorage is true. checkConnector tests a connection only when sql.host is set.
 */
package com.telbetix.api.apiservice.connectors;

import com.google.gson.Gson;
import com.telbetix.api.apiservice.configurations.TelbetixApiPropertiesHandler;
import com.telbetix.api.apiservice.connectors.sql.SqlDbManager;
import com.telbetix.api.apiservice.models.actions.Action;
import com.telbetix.api.apiservice.models.actions.ActionParameter;
import com.telbetix.api.apiservice.models.actions.TransformerInterfacePost;
import com.telbetix.api.apiservice.models.exceptions.ParsingException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;

import java.io.BufferedWriter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlConnector extends TelbetixApiBaseConnector implements TelbetixApiConnector {

	/**
	 * Obtained once per connector; open, bindAndRead and close on this manager share a single JDBC
	 * connection.
	 */
	private SqlDbManager sqlDbManager = SqlDbManager.getInstance();
	private TelbetixApiPropertiesHandler telbetixApiPropertiesHandler = TelbetixApiPropertiesHandler.getInstance();

	private static final Logger LOGGER = LoggerFactory.getLogger(SqlConnector.class);

	/**
	 * Volatile so that the double-checked locking in getInstance never hands out a half-built
	 * connector.
	 */
	private static volatile SqlConnector instance = null;

	public static SqlConnector getInstance() {
		if (instance == null) {
			synchronized (SqlConnector.class) {
				if (instance == null) {
					instance = new SqlConnector();
				}
			}
		}
		return instance;
	}

	private SqlConnector() {
		super();
		// This name is also the section key passed to getProperty, so "sql.host" and
		// "sql.useActionStorage" are read from the "sql" properties.
		this.connectorName = "sql";
	}

	public TelbetixApiPropertiesHandler getTelbetixApiPropertiesHandler() {
		return telbetixApiPropertiesHandler;
	}

	public void setTelbetixApiPropertiesHandler(TelbetixApiPropertiesHandler telbetixApiPropertiesHandler) {
		this.telbetixApiPropertiesHandler = telbetixApiPropertiesHandler;
	}

	@Override
	public String getConnectorName() {
		return connectorName;

	}

	/**
	 * Builds {"rows": [...], "columns": [...]}. Each column entry holds name, label, numeric JDBC
	 * type, type name, display size and Java class name. Each row is an object keyed by column
	 * name.
	 */
	protected static JSONObject convertResultSetToJsonObj(ResultSet resultSet) {
		ResultSetMetaData rsmd;
		JSONArray arrayRows;
		JSONObject jsonRow;
		int i, rowIndex = 0;
		String columnName = "";
		JSONArray jsonArrayColumns;
		JSONObject jsonColumn;
		JSONObject jsonData = new JSONObject();
		try {
			arrayRows = new JSONArray();
			rsmd = resultSet.getMetaData();
			jsonArrayColumns = new JSONArray();

			// tracciato
			for (i = 1; i <= rsmd.getColumnCount(); i++) {
				jsonColumn = new JSONObject();
				jsonColumn.put("name", rsmd.getColumnName(i));
				jsonColumn.put("label", rsmd.getColumnLabel(i));
				jsonColumn.put("type", rsmd.getColumnType(i));
				jsonColumn.put("type-name", rsmd.getColumnTypeName(i));
				jsonColumn.put("size", rsmd.getColumnDisplaySize(i));
				jsonColumn.put("class-name", rsmd.getColumnClassName(i));
				jsonArrayColumns.put(jsonColumn);
			}
			// Reads the result set forward once, so the rows are consumed and cannot be read
			// again.
			while (resultSet.next()) {
				rowIndex++;
				jsonRow = new JSONObject();
				for (i = 1; i <= rsmd.getColumnCount(); i++) {
					columnName = rsmd.getColumnName(i);
					// In org.json, putting a null value removes the key, so SQL NULL columns are
					// absent from the row object rather than present as null.
					jsonRow.put(columnName, resultSet.getObject(columnName));
				}
				arrayRows.put(jsonRow);
			}
			LOGGER.info("Converted {} rows", rowIndex);
			jsonData.put("rows", arrayRows);
			jsonData.put("columns", jsonArrayColumns);

			return jsonData;
		} catch (Exception e) {
			// Reports how many rows were converted and the last column read. Any failure,
			// including a null result set, becomes a ParsingException.
			LOGGER.error("convertResultSetToJsonObj: error, rowIndex stops at " + rowIndex + ", columnName at " + columnName + ": -> ", e);
			String msg = "convertResultSetToJsonObj: error, rowIndex stops at " + rowIndex + ", columnName at " + columnName + ": -> " + e.getMessage();
			throw new ParsingException(new TelbetixInternalResponse(msg, ""));
		}

	}

	/**
	 * One call at a time, as checkConnector: the calls share the single SqlDbManager connection,
	 * which each one closes at its end.
	 */
	@Override
	public synchronized TelbetixInternalResponse executeAction(Action action, TransformerInterfacePost transformer) {
		LOGGER.info("Executing sql: {} with params: {}", action.getFun(), action.getParametersList());
		TelbetixInternalResponse connResp = new TelbetixInternalResponse();

		try {
			sqlDbManager.open();
			// bindAndRead logs its own SQLException and returns null. The null then fails inside
			// convertResultSetToJsonObj and ends in the 500 branch below.
			ResultSet resQuery = sqlDbManager.bindAndRead(action, false);
			JSONObject response = new JSONObject();
			JSONObject jsonResponse = convertResultSetToJsonObj(resQuery);
			// append stores the value inside a JSONArray, so the body is {"data": [{"rows": ...,
			// "columns": ...}]} with one element.
			response.append("data", jsonResponse);
			sqlDbManager.close();
			connResp.setJsonResponse(response);
			connResp.setStatus(200);

		} catch (Exception exc) {
			LOGGER.error("", exc);
			connResp.setMessage(exc.getMessage());
			connResp.setStatus(500);
			// Closing here as well resets the shared connection to null, so the next call's open()
			// connects afresh.
			sqlDbManager.close();
		}
		return connResp;
	}

	@Override
	public TelbetixInternalResponse executeAggregation(Action action) {
		// TODO Implement

		throw new RuntimeException("not yet implemented");
	}

	@Override
	public void reloadActions() {
		// Clears the actions held by the base connector.
		setActions(null);
	}

	@Override
	public TelbetixInternalResponse searchbytext(String textSearch) {
		// TODO IMPLEMENT
		throw new RuntimeException("not yet implemented");
	}

	@Override
	public boolean validateCredentials(String username, String password) {
		// TODO IMPLEMENT
		throw new RuntimeException("not yet implemented");
	}

	@Override
	public List<Action> fetchActionList() {
		List<Action> list = new ArrayList<>();
		try {
			String filePath = this.telbetixApiPropertiesHandler.getPropertiesFilePath() + File.separator
					+ "sql.actions";
			File entityFile = new File(filePath);
			boolean useActionStorage = false;
			try {
				// Boolean.valueOf is true only for "true" in any case. A missing or unreadable
				// property leaves storage off.
				useActionStorage = Boolean.valueOf(this.telbetixApiPropertiesHandler.getProperty(this.getConnectorName(), "sql.useActionStorage").trim());
			} catch (Exception e) {
				LOGGER.error("Error reading useActionStorage -> ", e);
			}

			if (useActionStorage && entityFile.exists()) {

				// The file must hold a JSON array of objects, each with "alias", "fun" and a
				// "sqlParameters" array. A missing key or wrong type throws and ends in the
				// ParsingException below.
				String content = new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8.name());

				List<Action> storedActions = new ArrayList<>();

				JSONArray actionList = new JSONArray(content);
				// ciclo 1
				actionList.forEach(action -> {
					Action act;
					String actionAlias = (String) ((JSONObject) action).get("alias");
					String actionFun = (String) ((JSONObject) action).get("fun");
					List<ActionParameter> actionSqlParameters = new ArrayList<>();
					JSONArray arraySqlParameters = (JSONArray) ((JSONObject) action).get("sqlParameters");
					// ciclo 2) scorre i parametri actionParameters
					arraySqlParameters.forEach((par) -> {
						actionSqlParameters.add(new ActionParameter((JSONObject) par));
					});

					// Stored actions keep only alias, fun and their declared SQL parameters; the
					// two middle arguments are passed as null.
					act = new Action(actionAlias, actionFun, null, null, actionSqlParameters);

					storedActions.add(act);
				});

				list = storedActions;

			} else {
				// il file non esiste oppure useActionStorage è false
				list = new ArrayList<>();
			}

			// Only reached with an empty list here, so enabling storage without a file creates
			// sql.actions containing "[]".
			if (!entityFile.exists() && useActionStorage) {
				String contentJson = new Gson().toJson(list);
				try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(filePath), StandardCharsets.UTF_8)) {
					writer.append(contentJson);
					writer.flush();
				}

			}
			LOGGER.info("getActionList executed successfully");
			return list;
		} catch (Exception e) {
			String msg = "getActionList: error: " + e.getMessage();
			LOGGER.error(msg);
			// Wraps any read, parse or write error in a ParsingException carrying the message.
			throw new ParsingException(new TelbetixInternalResponse(msg, ""));
		}
	}

	@Override
	public synchronized boolean checkConnector() {
		// If properties are present, try to connect
		if (!telbetixApiPropertiesHandler.getProperty(this.getConnectorName(), "sql.host").isEmpty()) {
			LOGGER.debug("SQL connector is configured");
			try {
				// Opening and immediately closing proves the driver loads and the credentials are
				// accepted.
				sqlDbManager.open();
				sqlDbManager.close();
			} catch (Exception e) {
				LOGGER.error(e.getMessage());
				// in case of error, return false
				return false;
			}
		}
		return true;
	}

	@Override
	public String authenticate(String user, String password) {
		// TODO Implement!
		throw new UnsupportedOperationException("Not implemented yet");
	}

}
