/*
 * Stand-in for the maker's aggregation library (com.telbetix.data), written for this project
 * from its callers; see README, "Stand-ins".
 */
package com.telbetix.data.datasource.interfaces;

import com.telbetix.data.models.Column;
import com.telbetix.data.models.Row;
import com.telbetix.data.models.WorkerKey;

import java.util.List;

/** A source of one table: call() reads it, with the values its keys hold at that moment. */
public interface DataSourceWorkerInterface {

	void call();

	List<Column> getColumns();

	List<Row> getRows();

	String getFun();

	void setFun(String fun);

	List<WorkerKey> getKeys();

	void setKeys(List<WorkerKey> keys);

	/** -1 when no column has the code. */
	int getColumnIndex(String code);
}
