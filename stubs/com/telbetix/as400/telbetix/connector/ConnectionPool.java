/*
 * Stand-in for the maker's AS400 client (com.telbetix.as400.telbetix.connector), written for this
 * project from its callers; see README, "Stand-ins". It hands out connections to the host stand-in
 * named by the configuration, signed on as the configured profile.
 */
package com.telbetix.as400.telbetix.connector;

import com.telbetix.telbetix.connector.Connection;

import java.util.ArrayDeque;
import java.util.Deque;

public class ConnectionPool {

	private final String serverName;
	private final String user;
	private final String password;
	private final int maxIdle;
	private final int maxTotal;
	private final Host host;
	private final Deque<Connection> idle = new ArrayDeque<>();
	private int total;

	/** The configuration is read once; minIdle connections are opened at once. */
	public ConnectionPool(Configuration configuration) {
		this.serverName = configuration.getServerName();
		this.user = configuration.getUserName();
		this.password = configuration.getPassword();
		this.maxIdle = configuration.getMaxIdle();
		this.maxTotal = configuration.getMaxTotal();
		this.host = Host.of(serverName, user, password);
		for (int i = 0; i < configuration.getMinIdle(); i++) {
			idle.push(open());
		}
	}

	/** An idle connection, or a new one while fewer than maxTotal are open. */
	public synchronized Connection getConnection() {
		if (!idle.isEmpty()) {
			return idle.pop();
		}
		if (total >= maxTotal) {
			throw new IllegalStateException("All " + total + " connections to " + serverName + " are in use");
		}
		return open();
	}

	/** A connection of its own for that user, outside the pool. */
	public Connection signOn(String user, String password) {
		return new Connection(host, host.signOn(user, password), connection -> { });
	}

	private Connection open() {
		Connection connection = new Connection(host, host.signOn(user, password), this::release);
		total++;
		return connection;
	}

	/** Kept for reuse up to maxIdle; past that it is dropped. */
	private synchronized void release(Connection connection) {
		if (idle.size() < maxIdle) {
			idle.push(connection);
		} else {
			total--;
		}
	}
}
