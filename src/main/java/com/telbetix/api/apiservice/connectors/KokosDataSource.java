/*
 * Wraps one fun string as a data-source worker for the aggregator. call fills {placeholders} in
 * fun from its keys, runs the result through KokosConnector.executeFun, and parses the JSON table
 * reply into a Table of named columns and string rows. getColumns, getRows, getColumn and
 * getColumnIndex all read that table, so call must run before any of them.
 */
package com.telbetix.api.apiservice.connectors;

import com.telbetix.api.apiservice.TelbetixApi;
import com.telbetix.data.datasource.interfaces.DataSourceWorkerInterface;
import com.telbetix.data.models.Column;
import com.telbetix.data.models.Row;
import com.telbetix.data.models.Table;
import com.telbetix.data.models.WorkerKey;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KokosDataSource extends TelbetixApi implements DataSourceWorkerInterface {

    /**
     * Null until call has run; each call replaces it.
     */
    private Table table;

    private String fun;

    /**
     * Connector used by call; it must be set through the three-argument constructor or setSc
     * before call.
     */
    private KokosConnector sc;


    // Lista chiavi
    private List<WorkerKey> keys = null;

    private static final Logger LOGGER = LoggerFactory.getLogger(KokosDataSource.class);

    /**
     * Builds an empty worker; fun, sc and keys must all be set through their setters before call.
     */
    public KokosDataSource() {

    }

    public KokosDataSource(String fun, KokosConnector sc, List<WorkerKey> keys) {
        this.fun = fun;
        this.sc = sc;
        this.keys = keys;
    }

    public KokosConnector getSc() {
        return sc;
    }

    public void setSc(KokosConnector sc) {
        this.sc = sc;
    }

    /**
     * Leaves sc and keys null. executeAggregation sets sc right after, and with null keys call
     * sends fun unchanged.
     */
    public KokosDataSource(String fun) {
        this.fun = fun;
    }


    @Override
    public void call() {
        // Placeholders are matched in order, and each is replaced by the key at the same position.
        // With fun "get {CLI} {ART}" and key values 7 and 9, the call sends "get 7 9".
        // Placeholders beyond the key count stay as written.
        String tempfun = fun;
        if (keys != null) {
            Pattern p = Pattern.compile("\\{([^\\{\\}()]*)\\}");
            Matcher m = p.matcher(fun);
            int index = 0;
            while (m.find() && index < keys.size()) {
                tempfun = tempfun.replace("{" + m.group(1) + "}", keys.get(index).getValue());
                index++;
            }
        }
        long startTime = System.currentTimeMillis();
        String response = sc.executeFun(tempfun);
        long endTime = System.currentTimeMillis();
        LOGGER.debug("Worker Call time (" + tempfun + "): " + (endTime - startTime) + " ms");
        // The reply must be a JSON object with columns and rows; an array reply fails in the
        // JSONObject constructor.
        table = fromKokosJsonToTable(new JSONObject(response));
    }

    @Override
    public List<Column> getColumns() {
        return table.getColumns();
    }

    @Override
    public List<Row> getRows() {
        return table.getRows();
    }

    @Override
    public String getFun() {
        return fun;
    }

    /**
     * Returns the first column whose code equals the given one, or null when none matches.
     */
    public Column getColumn(String code) {
        return table.getColumns().stream().filter(element -> {
            return element.getCode().equals(code);
        }).findFirst().orElse(null);
    }

    /**
     * Every row is read column by column in the order of the columns array, so each row's fields
     * line up by index with the column list. A cell's text is its non-empty value, otherwise
     * obj.k. A row missing a column's cell, or a cell without obj, throws JSONException.
     */
    private Table fromKokosJsonToTable(JSONObject kokosJson) {

        Table table = new Table();
        List<Column> columns = new ArrayList<>();
        JSONArray kokosColumns = kokosJson.getJSONArray("columns");

        for (int i = 0; i < kokosColumns.length(); i++) {
            Column column = new Column(kokosColumns.getJSONObject(i).getString("name"));
            columns.add(column);
        }
        table.setColumns(columns);

        List<Row> rows = new ArrayList<>();
        JSONArray kokosRows = kokosJson.getJSONArray("rows");
        for (int j = 0; j < kokosRows.length(); j++){
            List<String> fields = new ArrayList<>();
            for(int z = 0; z < kokosColumns.length(); z++) {
                String cellCode = kokosColumns.getJSONObject(z).getString("name");
                JSONObject cell = kokosRows.getJSONObject(j).getJSONObject("cells").getJSONObject(cellCode);
                JSONObject telbetixObject = cell.getJSONObject("obj");
                String cellValue;
                if(cell.has("value") && !cell.getString("value").isEmpty()) {
                    cellValue = cell.getString("value");
                } else {
                    cellValue = telbetixObject.getString("k");
                }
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
        return keys;
    }

    @Override
    public void setKeys(List<WorkerKey> keys) {
        this.keys = keys;
    }

    @Override
    public int getColumnIndex(String code) {
        // For an unknown code, getColumn gives null and indexOf then finds no match among the
        // parsed columns, giving -1.
        return table.getColumns().indexOf(getColumn(code));
    }

}
