/*
 * Stand-in for the maker's AS400 client (com.telbetix.as400.telbetix.connector), written for this
 * project from its callers; see README, "Stand-ins".
 */
package com.telbetix.as400.telbetix.connector;

import java.io.Serializable;

/** What the client needs to reach the host: the system, the profile, and the pool's sizes. */
public interface Configuration extends Serializable {

	String getEnvironment();

	String getPassword();

	String getServerName();

	String getUserName();

	Logger getLogger();

	Integer getCCSID();

	Integer getMinIdle();

	Integer getMaxIdle();

	Integer getMaxTotal();

	SSLStatus getSslStatus();
}
