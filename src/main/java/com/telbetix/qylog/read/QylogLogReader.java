package com.telbetix.qylog.read;

import com.telbetix.qylog.pojo.QylogLogSearchResult;

import java.util.Map;

/**
 * Searches a log store, set up by its props, with an RSQL filter on the records' fields.
 */
public interface QylogLogReader {

	QylogLogSearchResult search(String rsqlFilter);

	Map<String, String> getProps();
}
