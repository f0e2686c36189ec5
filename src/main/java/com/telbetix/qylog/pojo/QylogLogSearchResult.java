/*
 * Holds the records that one search found; the list stays null until it is set.
 */
package com.telbetix.qylog.pojo;

import java.util.List;

/**
 * The records a search found.
 */
public class QylogLogSearchResult {

	private List<QylogLogRecord> results;

	public List<QylogLogRecord> getResults() {
		return results;
	}

	public void setResults(List<QylogLogRecord> results) {
		this.results = results;
	}
}
