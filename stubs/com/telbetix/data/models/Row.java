/*
 * Stand-in for the maker's aggregation library (com.telbetix.data), written for this project
 * from its callers; see README, "Stand-ins".
 */
package com.telbetix.data.models;

import java.util.List;

/** A row of a worker's table: its values in the order of the columns. */
public class Row {

	private final List<String> fields;

	public Row(List<String> fields) {
		this.fields = fields;
	}

	public List<String> getFields() {
		return fields;
	}
}
