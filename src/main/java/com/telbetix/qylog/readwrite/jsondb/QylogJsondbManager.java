package com.telbetix.qylog.readwrite.jsondb;

import io.jsondb.JsonDBTemplate;

import java.util.List;

/**
 * The log records of the JsonDB folder at location.
 */
public class QylogJsondbManager {

	private final JsonDBTemplate jsonDBTemplate;

	public QylogJsondbManager(String location) {
		jsonDBTemplate = new JsonDBTemplate(location, QylogJsondbLogRecord.class.getPackageName());
	}

	/** The records that the JXPath query selects. */
	public List<QylogJsondbLogRecord> find(String jxPath) {
		return jsonDBTemplate.find(jxPath, QylogJsondbLogRecord.class);
	}
}
