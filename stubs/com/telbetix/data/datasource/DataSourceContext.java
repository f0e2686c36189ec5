/*
 * Stand-in for the maker's aggregation library (com.telbetix.data), written for this project
 * from its callers; see README, "Stand-ins".
 */
package com.telbetix.data.datasource;

import com.telbetix.data.models.WorkerNode;

/** The root worker of an aggregation and, under it, the workers that take their keys from its rows. */
public class DataSourceContext {

	private final WorkerNode root;

	public DataSourceContext(WorkerNode root) {
		this.root = root;
	}

	public WorkerNode getRoot() {
		return root;
	}

	public void addWorkerNode(WorkerNode node) {
		root.addChildWorker(node);
	}
}
