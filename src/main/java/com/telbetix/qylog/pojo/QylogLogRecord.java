package com.telbetix.qylog.pojo;

import java.util.Map;

/**
 * A log record: its fields by name (level, message, ...), on which the searches filter.
 */
public interface QylogLogRecord {

	Map<String, String> getFields();
}
