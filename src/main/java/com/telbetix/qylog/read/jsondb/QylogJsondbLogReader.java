/*
 * Runs an RSQL filter against a JSON store whose location comes from the props map given at
 * construction. search checks that location and converts the filter with the translator. It then
 * queries a new manager for that location and wraps the matches in a search result. getProps
 * returns the same map that was passed in.
 */
package com.telbetix.qylog.read.jsondb;

import com.telbetix.qylog.pojo.QylogLogRecord;
import com.telbetix.qylog.pojo.QylogLogSearchResult;
import com.telbetix.qylog.read.QylogLogReader;
import com.telbetix.qylog.read.rsql.QylogRSQLJXPathTranslator;
import com.telbetix.qylog.readwrite.jsondb.QylogJsondbLogRecord;
import com.telbetix.qylog.readwrite.jsondb.QylogJsondbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QylogJsondbLogReader implements QylogLogReader {

	private static final Logger LOGGER = LoggerFactory.getLogger(QylogJsondbLogReader.class);

	Map<String, String> props = null;

	public QylogJsondbLogReader(Map<String, String> props) {
		this.props = props;
	}

	@Override
	public QylogLogSearchResult search(String rsqlFilter) {

		// Filtro in jxpath
		//
		String location = this.props.get("location");
		// StringUtils.isEmpty is true for a null or an empty value, so a missing location fails
		// before the filter is translated or any store is opened.
		if (StringUtils.isEmpty(location)) {
			throw new RuntimeException("Missing QylogJsondbReader location prop");
		}

		// The translated filter, built with the argument "fields", is the only query the manager
		// receives.
		String jxPathFilter = QylogRSQLJXPathTranslator.fromRSQLToJXPath(rsqlFilter, "fields");

		// Def di ritorno
		//
		QylogLogSearchResult logSearchResult = new QylogLogSearchResult();

		// Find; for each entity convert entity to QylogLogRecord
		//
		LOGGER.info("Surf in jsondb with location " + location + " with jxPathFilter " + jxPathFilter);

		QylogJsondbManager jsondbManager = new QylogJsondbManager(location);
		List<QylogJsondbLogRecord> jsondbLogRecords = jsondbManager.find(jxPathFilter);
		List<QylogLogRecord> logRecords = new ArrayList<QylogLogRecord>();
		// Matches are copied into a new list, and each is added as it is, because a jsondb record
		// is itself a QylogLogRecord.
		for (QylogJsondbLogRecord jsondbLogRecord : jsondbLogRecords) {
			logRecords.add(jsondbLogRecord);
		}

		// Output
		//
		logSearchResult.setResults(logRecords);
		return logSearchResult;
	}

	@Override
	public Map<String, String> getProps() {
		return props;
	}
}
