/*
 * Stand-in for the maker's AS400 client (com.telbetix.as400.telbetix.connector), written for this
 * project from its callers; see README, "Stand-ins".
 */
package com.telbetix.as400.telbetix.connector;

import java.util.Arrays;
import java.util.Optional;

/** Whether the client talks to the host over TLS, from the property value "true" or "false". */
public enum SSLStatus {
	SSL_ENABLED("true"),
	SSL_DISABLED("false");

	private final String value;

	SSLStatus(String value) {
		this.value = value;
	}

	public static Optional<SSLStatus> ofValue(String value) {
		return Arrays.stream(values()).filter(status -> status.value.equalsIgnoreCase(String.valueOf(value).trim())).findFirst();
	}
}
