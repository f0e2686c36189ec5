package it.zenviro.transformer.table;

import java.util.HashMap;
import java.util.Map;

/**
 * A row of a grid: its cells by column code.
 */
public class Row {

	private final Map<String, Cell> cells = new HashMap<>();

	/** A column without a cell in this row gives an empty cell. */
	public Cell get(String code) {
		return cells.getOrDefault(code, new Cell(null));
	}

	void put(String code, Cell cell) {
		cells.put(code, cell);
	}
}
