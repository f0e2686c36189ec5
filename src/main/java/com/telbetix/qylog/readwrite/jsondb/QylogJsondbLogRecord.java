package com.telbetix.qylog.readwrite.jsondb;

import com.telbetix.qylog.pojo.QylogLogRecord;

import io.jsondb.annotation.Document;
import io.jsondb.annotation.Id;

import java.util.HashMap;
import java.util.Map;

/**
 * A log record as a JsonDB folder holds it, in the collection "qylog". JsonDB reads the getters
 * of the class's own fields, so the record declares them itself.
 */
@Document(collection = "qylog", schemaVersion = "1.0")
public class QylogJsondbLogRecord implements QylogLogRecord {

	@Id
	private String id;

	private Map<String, String> fields = new HashMap<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public Map<String, String> getFields() {
		return fields;
	}

	public void setFields(Map<String, String> fields) {
		this.fields = fields;
	}
}
