package it.zenviro.transformer.table;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the host: its columns and its rows.
 */
public class TelbetixTable {

	private final List<Column> columns = new ArrayList<>();
	private final List<Row> rows = new ArrayList<>();

	public List<Column> getColumns() {
		return columns;
	}

	public Column getColumn(int index) {
		return columns.get(index);
	}

	public List<Row> getRows() {
		return rows;
	}
}
