/*
 * Stand-in for the maker's aggregation library (com.telbetix.data), written for this project
 * from its callers; see README, "Stand-ins".
 */
package com.telbetix.data.models;

import com.telbetix.data.datasource.interfaces.DataSourceWorkerInterface;

import java.util.ArrayList;
import java.util.List;

/** A worker in the aggregation tree: its rows are nested under its name in each parent row. */
public class WorkerNode {

	private final DataSourceWorkerInterface worker;
	private final List<WorkerNode> children = new ArrayList<>();
	private String name;

	public WorkerNode(DataSourceWorkerInterface worker) {
		this.worker = worker;
	}

	public DataSourceWorkerInterface getWorker() {
		return worker;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<WorkerNode> getChildren() {
		return children;
	}

	public void addChildWorker(WorkerNode child) {
		children.add(child);
	}
}
