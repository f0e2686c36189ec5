package com.telbetix.api.apiservice.utils;

import com.telbetix.api.apiservice.configurations.TelbetixApiConfig;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponse;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponseMessage;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gestione di funzionalità di supporto per interfacciarsi con il connettore di telbetix  
 */
public class TelbetixConnectorUtils {
	
	/** Creo un messaggio da una risposta dla connettore 
	 * @param message
	 */
	public static TelbetixHTTPResponseMessage HttpResponseMessageFromTelbetixMessage(TelbeTixMessage message) {
		/* creo risposta */
		if ("ERROR".equals(message.getGravity().toString())) {
			return new TelbetixHTTPResponseMessage(TelbetixHTTPResponse.TelbetixHttpGravity.valueOf(message.getGravity().toString()), message.getMessage(), TelbetixApiConfig.MSG011, 50, 200, TelbetixHTTPResponse.TelbetixMessageMode.valueOf(message.getMode().toString())) ;
		}else {
			return new TelbetixHTTPResponseMessage(TelbetixHTTPResponse.TelbetixHttpGravity.valueOf(message.getGravity().toString()), message.getMessage(), TelbetixApiConfig.MSG001, 50, 200, TelbetixHTTPResponse.TelbetixMessageMode.valueOf(message.getMode().toString())) ;
		}
	}
	
	// da rivedere per estendere la conversione da oggetto telbetix ad json
	/** Trasformo un TelbetixTreeNode in un Json Object  */
	public static JSONObject telbetixTreeToJson(TelbetixTreeNode telbetixTreeNode) {
		// TODO: aggiungere cacolizzazione errori 
		JSONObject jsonData = new JSONObject();
		
		JSONArray jsonRows = new JSONArray();

		for (int j = 0; j < telbetixTreeNode.getChildCount(); j++) {

			TelbetixTreeNode rowNode = (TelbetixTreeNode) telbetixTreeNode.getChildAt(j);
			JSONObject jsonRow = new JSONObject();

			String cellCode = rowNode.getUserObject().getCodice();
			String cellValue = rowNode.getUserObject().getTesto();
			String execValue = rowNode.getUserObject().getExec();

			jsonRow.put(cellCode,cellValue);
			jsonRow.put("exec",execValue);

			jsonRows.put(jsonRow);
		}

		jsonData.put("rows", jsonRows);

		return jsonData;
	}
	
	// da rivedere per estendere la conversione da oggetto telbetix ad json
	/** Trasformo una telbetix tabel in un Json Object
	 * @param telbetixTable
	 */
	// TODO: aggiungere cacolizzazione errori 
	public static JSONObject telbetixTableToJson(TelbetixTable telbetixTable) {

		JSONObject jsonData = new JSONObject();

		JSONArray jsonRows = new JSONArray();
		JSONArray jsonColumns = new JSONArray();

		// Get the columns of the TelbetixTable
		for (Column col : telbetixTable.getColumns()) {
			JSONObject jsonColumn = new JSONObject();
			jsonColumn.put("code", col.getCode());
			jsonColumn.put("grp", col.getGrp());
			jsonColumn.put("lun", col.getLun());
			jsonColumn.put("canonicalForm", col.getCanonicalForm());
			jsonColumn.put("io", col.getIO());
			jsonColumn.put("text", col.getText());
			jsonColumn.put("ogg", col.getOgg());
			jsonColumns.put(jsonColumn);
		}

		// Get the rows of the TelbetixTable
		for (int j = 0; j < telbetixTable.getRows().size(); j++) {
			Row row = telbetixTable.getRows().get(j);
			JSONObject jsonRow = new JSONObject();

			for (Column column : telbetixTable.getColumns()) {
				String cellCode = column.getCode();
				TelbetixObject cellObject = row.get(cellCode).getTelbetixObject();

				String testo = cellObject != null ? cellObject.getTesto() : "";
				String cellValue = (testo != null && !"".equalsIgnoreCase(testo.trim())) ? testo : (cellObject != null ? cellObject.getCodice() : "");

				jsonRow.put(cellCode, cellValue);
			}
			jsonRows.put(jsonRow);
		}

		jsonData.put("rows", jsonRows);
		jsonData.put("columns", jsonColumns);

		return jsonData;
	}
}
