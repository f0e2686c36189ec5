/*
 * Stand-in for the maker's AS400 client (com.telbetix.telbetix.connector.Connection), written for
 * this project from its callers; see README, "Stand-ins". A connection runs funs on the host
 * stand-in in the session it signed on.
 */
package com.telbetix.telbetix.connector;

import com.telbetix.as400.telbetix.connector.Host;

import java.util.function.Consumer;

public class Connection {

	private final Host host;
	private final String sessionId;
	private final Consumer<Connection> onClose;

	public Connection(Host host, String sessionId, Consumer<Connection> onClose) {
		this.host = host;
		this.sessionId = sessionId;
		this.onClose = onClose;
	}

	/** The host's XML reply to the fun. */
	public String execute(String fun) {
		return host.execute(fun);
	}

	public String getSessionId() {
		return sessionId;
	}

	/** Gives the connection back; its session stays open on the host. */
	public void close() {
		onClose.accept(this);
	}
}
