/*
 * Fetches a table through a TelbetixConnector for a fun string whose {placeholders} are filled
 * from the worker keys, and flattens it into a data-model Table of column codes and string rows.
 * call() must run before getColumns, getRows, getColumn or getColumnIndex, because these read the
 * table that call stores.
 */
package com.telbetix.api.apiservice.connectors;

import com.telbetix.api.apiservice.TelbetixApi;
import com.telbetix.data.datasource.interfaces.DataSourceWorkerInterface;
import com.telbetix.data.models.Column;
import com.telbetix.data.models.Row;
import com.telbetix.data.models.Table;
import com.telbetix.data.models.WorkerKey;
import com.telbetix.telbetix.connector.Connection;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.TelbetixTable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelbetixApiDataSourceWorker extends TelbetixApi implements DataSourceWorkerInterface {

	private Table table; // results
	private String fun; // fun
	private TelbetixConnector sc; // connettore PERX
	private List<WorkerKey> keys = null;

	private static final Logger LOGGER = LoggerFactory.getLogger(TelbetixApiDataSourceWorker.class);

	public TelbetixApiDataSourceWorker() {
		super();
	}

	public TelbetixApiDataSourceWorker(String fun, TelbetixConnector sc, List<WorkerKey> keys) {
		super();
		this.fun = fun;
		this.sc = sc;
		this.keys = keys;
	}

	public TelbetixConnector getSc() {
		return sc;
	}

	public void setSc(TelbetixConnector sc) {
		this.sc = sc;
	}

	public TelbetixApiDataSourceWorker(String fun) {
		super();
		this.fun = fun;
	}

	@Override
	public void call() {

		// Placeholders are matched in the unmodified fun and filled by position from keys. For
		// example, "X({a},{b})" with keys ["1","2"] becomes "X(1,2)". replace swaps every copy of
		// a placeholder at once, so "{a}{a}" with keys [x,y] gives "xx". Keys are needed for each
		// occurrence, or get(i) throws.
		Pattern p = Pattern.compile("\\{(.*?)\\}");
		Matcher m = p.matcher(this.fun);
		String tempfun = this.fun;
		int i = 0;
		while (m.find()) {
			tempfun = tempfun.replace("{" + m.group(1) + "}", this.keys.get(i).getValue());
			i++;
		}

		// The connection stays open until the table has been converted, and is closed at the end
		// of call(), also when fetching or converting fails.
		Connection connection = sc.openConnection(tempfun);
		try {
			long startTime = System.currentTimeMillis();
			TelbetixTable telbetixTable = getSc().getTelbetixTable(tempfun, connection);
			long endTime = System.currentTimeMillis();
	
			LOGGER.debug("Worker Call time (" + tempfun + "): " + (endTime - startTime) + " ms");
	
			// trasforma table
			this.table = fromSmeuptableToTable(telbetixTable);
		} finally {
			connection.close();
		}

	}

	@Override
	public List<Column> getColumns() {
		return this.table.getColumns();
	}

	@Override
	public List<Row> getRows() {
		return this.table.getRows();
	}

	@Override
	public String getFun() {
		return this.fun;
	}

	/**
	 * Returns the first column whose code matches, or null.
	 */
	public Column getColumn(String code) {
		return this.table.getColumns().stream().filter(element -> element.getCode().equals(code)).findFirst().orElse(null);
	}

	/**
	 * Keeps the columns in source order by code. Each cell takes the object's text, and falls back
	 * to its code when the text is null or blank. For example, text " " with code "A01" gives
	 * "A01". A missing object gives "".
	 */
	private Table fromSmeuptableToTable(TelbetixTable t) {

		Table table = new Table();
		// Columns
		List<Column> columns = new ArrayList<>();
		for (int i = 0; i < t.getColumns().size(); i++) {
			Column column = new Column(t.getColumn(i).getCode());
			columns.add(column);
		}
		table.setColumns(columns);
		// Rows
		List<Row> rows = new ArrayList<>();
		// Fields
		for (int j = 0; j < t.getRows().size(); j++) { // giro rows

			List<String> fields = new ArrayList<>();
			for (int z = 0; z < t.getColumns().size(); z++) { // prima giro columns per chiedere field

				String cellCode = t.getColumn(z).getCode(); // prendo codice colonna
				TelbetixObject cellObject = t.getRows().get(j).get(cellCode).getTelbetixObject();

				String testo = cellObject != null ? cellObject.getTesto() : "";
				String cellValue = (testo == null || "".equalsIgnoreCase(testo.trim())) ? (cellObject != null ? cellObject.getCodice() : "") : testo; // se testo nullo allora metto codice

				fields.add(cellValue);

			}
			Row row = new Row(fields);
			rows.add(row);

		}
		table.setRows(rows);

		return table;
	}

	@Override
	public void setFun(String fun) {
		this.fun = fun;

	}

	@Override
	public List<WorkerKey> getKeys() {
		return this.keys;
	}

	@Override
	public void setKeys(List<WorkerKey> keys) {
		this.keys = keys;
	}

	@Override
	public int getColumnIndex(String code) {
		// An unknown code yields null from getColumn, and so an index of -1.
		return this.table.getColumns().indexOf(getColumn(code));
	}
	
}
