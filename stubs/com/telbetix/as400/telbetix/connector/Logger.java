/*
 * Stand-in for the maker's AS400 client (com.telbetix.as400.telbetix.connector), written for this
 * project from its callers; see README, "Stand-ins".
 */
package com.telbetix.as400.telbetix.connector;

/** Where the client would write the host's messages; the project gives none. */
public interface Logger {
}
