/*
 * Stand-in for the maker's aggregation library (com.telbetix.data), written for this project
 * from its callers; see README, "Stand-ins".
 */
package com.telbetix.data.aggregator;

import com.telbetix.data.datasource.DataSourceContext;
import com.telbetix.data.datasource.interfaces.DataSourceWorkerInterface;
import com.telbetix.data.models.Column;
import com.telbetix.data.models.Row;
import com.telbetix.data.models.WorkerKey;
import com.telbetix.data.models.WorkerNode;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the root worker once, then each child worker once per row of its parent, its keys taken
 * from that row's columns of the same name, and nests the child's rows under the child's name.
 */
public class DataAggregator {

	/** The root's rows as a JSON array text, each row an object of column code to value. */
	public String retrieveData(DataSourceContext context) {
		WorkerNode root = context.getRoot();
		root.getWorker().call();
		return rowsOf(root).toString();
	}

	private JSONArray rowsOf(WorkerNode node) {
		DataSourceWorkerInterface worker = node.getWorker();
		List<Column> columns = worker.getColumns();
		JSONArray rows = new JSONArray();
		for (Row row : worker.getRows()) {
			JSONObject item = new JSONObject();
			for (int i = 0; i < columns.size(); i++) {
				item.put(columns.get(i).getCode(), row.getFields().get(i));
			}
			for (WorkerNode child : node.getChildren()) {
				DataSourceWorkerInterface childWorker = child.getWorker();
				if (childWorker.getKeys() != null) {
					for (WorkerKey key : childWorker.getKeys()) {
						int index = worker.getColumnIndex(key.getName());
						if (index < 0) {
							throw new IllegalArgumentException("Key " + key.getName() + " is not a column of " + worker.getFun());
						}
						key.setValue(row.getFields().get(index));
					}
				}
				childWorker.call();
				item.put(child.getName(), rowsOf(child));
			}
			rows.put(item);
		}
		return rows;
	}
}
