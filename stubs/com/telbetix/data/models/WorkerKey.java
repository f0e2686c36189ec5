/*
 * Stand-in for the maker's aggregation library (com.telbetix.data), written for this project
 * from its callers; see README, "Stand-ins".
 */
package com.telbetix.data.models;

/** A key of a child worker: the name of a parent column, and the value it takes from the parent row. */
public class WorkerKey {

	private final String name;
	private String value;

	public WorkerKey(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
