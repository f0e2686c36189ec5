/*
 * Holds one JDBC connection for the SQL connector, configured from sql.properties in the
 * properties folder. init reads database type, host, port, user, password and schema, and builds
 * the JDBC URL and driver class for mssqlserver, mysql or db2. Callers open(), run an action's
 * statement with bindAndRead, then close(). close() drops the connection so the next open()
 * creates a new one.
 */
package com.telbetix.api.apiservice.connectors.sql;

import com.telbetix.api.apiservice.configurations.TelbetixApiPropertiesHandler;
import com.telbetix.api.apiservice.connectors.KokosConnector;
import com.telbetix.api.apiservice.models.actions.Action;
import com.telbetix.api.apiservice.models.actions.ActionParameter;
import com.telbetix.api.apiservice.models.actions.ClientParameter;

import jakarta.annotation.PostConstruct;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlDbManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(SqlDbManager.class);

	// mssqlserver, mysql, db2

	private String DB_TYPE = null;
	private String DRIVER = null;
	private String SCHEME = null;
	private String HOST = null;
	private String PORT = null;
	private String CONNECTION_STRING = null;
	private String USER = null;
	private String PWD = null;
	private TelbetixApiPropertiesHandler telbetixApiPropertiesHandler = null;

	private static volatile SqlDbManager instance = null;

	/**
	 * Created once, and init() runs before the instance is published, so settings are loaded
	 * before first use.
	 */
	public static SqlDbManager getInstance() {
		if (instance == null) {
			synchronized (KokosConnector.class) {
				if (instance == null) {
					SqlDbManager manager = new SqlDbManager();
					manager.init();
					instance = manager;
				}
			}
		}
		return instance;
	}

	public SqlDbManager() {
		this.telbetixApiPropertiesHandler = TelbetixApiPropertiesHandler.getInstance();
	}

	/**
	 * Null means not connected. open and close use this to decide whether to connect or release.
	 */
	private Connection connection = null;

	@PostConstruct
	public void init() {
		File configFile = new File(telbetixApiPropertiesHandler.getPropertiesFilePath() + File.separator + "sql.properties");

		// Without sql.properties, every setting stays null.
		if (configFile.exists()) {
			this.DB_TYPE = telbetixApiPropertiesHandler.getProperties("sql").getProperty("sql.dbType");
			this.HOST = telbetixApiPropertiesHandler.getProperties("sql").getProperty("sql.host");
			this.PORT = telbetixApiPropertiesHandler.getProperties("sql").getProperty("sql.port");
			this.USER = telbetixApiPropertiesHandler.getProperties("sql").getProperty("sql.user");
			this.PWD = telbetixApiPropertiesHandler.getProperties("sql").getProperty("sql.pwd");
			this.SCHEME = telbetixApiPropertiesHandler.getProperties("sql").getProperty("sql.scheme");

			switch (DB_TYPE) {
			case "mssqlserver":
				this.CONNECTION_STRING = "jdbc:sqlserver://" + HOST + ":" + PORT + ";" + "databaseName=" + SCHEME;
				this.DRIVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
				break;

			case "mysql":
				this.CONNECTION_STRING = "jdbc:mysql://" + HOST + ":" + PORT + "/" + SCHEME + "?allowPublicKeyRetrieval=true&useSSL=false";
				this.DRIVER = "com.mysql.cj.jdbc.Driver";
				break;

			case "db2":
				this.CONNECTION_STRING = "jdbc:db2://" + HOST + ":" + PORT + "/"+SCHEME;
				this.DRIVER = "com.ibm.db2.jcc.DB2Driver";
				break;
				
			// Any other type leaves DRIVER and CONNECTION_STRING null.
			default:
				break;
			}

		}

	}

	/**
	 * Connects only when no connection is held, so repeated opens reuse one connection.
	 * Class.forName loads the configured driver first.
	 */
	public synchronized void open() throws ClassNotFoundException, SQLException {
		if (connection == null) {

			Class.forName(this.DRIVER);
			this.connection = DriverManager.getConnection(CONNECTION_STRING, USER, PWD);

		}
	}

	/**
	 * Client parameters are bound by position, i+1, in list order. Each one takes the JDBC type
	 * declared by the action parameter whose name equals its code. The type text must be a
	 * JDBCType constant name such as "VARCHAR". A SQLException is logged and null is returned.
	 */
	public ResultSet bindAndRead(Action action, boolean closeConnection) throws SQLException {
		ResultSet rs = null;
		PreparedStatement statement = null;
		try {
			statement = connection.prepareStatement(action.getFun());

			if (!action.getParametersList().isEmpty()) {
				for (int i = 0; i < action.getParametersList().size(); i++) {
					ClientParameter actParam = action.getParametersList().get(i);
					// trovo il jdbcType dichiarato per il parametro
					ActionParameter toFind = action.getactionParameters().stream().filter((sqlParam) -> {
						return actParam.getParameterCode().equals(sqlParam.getName());
					}).findFirst().orElse(null);
					statement.setObject(i + 1, actParam.getParameterValue(), JDBCType.valueOf(toFind.getType()));
				}
			}

			rs = statement.executeQuery();
		} catch (SQLException exc) {
			LOGGER.error(exc.getMessage(), exc);
		} finally {
			// Closing a JDBC statement also closes its result set, so passing true returns a set
			// that can no longer be read. SqlConnector passes false.
			if (statement != null & closeConnection) {
				statement.close();
			}
		}
		return rs;
	}

	public void close() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException exc) {
				LOGGER.error(exc.getMessage(), exc);
			}
			// Reset even if close failed, so the next open() builds a new connection.
			connection = null;
		}
	}

}
