/*
 * Stand-in for the maker's aggregation library (com.telbetix.data), written for this project
 * from its callers; see README, "Stand-ins".
 */
package com.telbetix.data.models;

/** A column of a worker's table, known by its code. */
public class Column {

	private final String code;

	public Column(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
