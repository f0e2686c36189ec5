/*
 * Runs the JsonDB log reader against records written into a temporary folder and checks which
 * records each RSQL filter returns. It also fixes the JXPath that the RSQL translator produces for
 * each operator and for mixed and/or nesting.
 */
package com.telbetix.qylog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telbetix.qylog.pojo.QylogLogRecord;
import com.telbetix.qylog.read.jsondb.QylogJsondbLogReader;
import com.telbetix.qylog.read.rsql.QylogRSQLJXPathTranslator;
import com.telbetix.qylog.readwrite.jsondb.QylogJsondbLogRecord;

import io.jsondb.JsonDBTemplate;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QylogJsondbLogReaderTest {

	@TempDir
	Path location;

	/**
	 * Each query uses a new reader given only the "location" property. The results become their
	 * "message" fields, sorted and joined with commas, so order does not matter: a search matching
	 * records 3 and 1 gives "m1,m3", and no match gives "".
	 */
	private String search(String rsql) {
		return new QylogJsondbLogReader(Map.of("location", location.toString())).search(rsql).getResults().stream()
				.map(QylogLogRecord::getFields).map(fields -> fields.get("message")).sorted().collect(Collectors.joining(","));
	}

	/**
	 * Each message is "m" plus the id, so every result names its record.
	 */
	private static QylogJsondbLogRecord record(String id, String level, String user) {
		QylogJsondbLogRecord record = new QylogJsondbLogRecord();
		record.setId(id);
		record.setFields(Map.of("level", level, "user", user, "message", "m" + id));
		return record;
	}

	@Test
	void searchesTheRecordsOfTheFolder() {
		// The template points at the same folder the reader searches. The collection is created
		// before the records are inserted.
		JsonDBTemplate template = new JsonDBTemplate(location.toString(), QylogJsondbLogRecord.class.getPackageName());
		template.createCollection(QylogJsondbLogRecord.class);
		template.insert(List.of(record("1", "ERROR", "ann"), record("2", "INFO", "ann"), record("3", "ERROR", "bob"),
				record("4", "WARN", "cid")), QylogJsondbLogRecord.class);
		assertEquals("m1,m3", search("level==ERROR"));
		assertEquals("m3", search("level==ERROR;user==bob"));
		// "," is OR: ERROR matches 1 and 3, and user cid adds 4.
		assertEquals("m1,m3,m4", search("level==ERROR,user==cid"));
		assertEquals("", search("level==DEBUG"));
	}

	@Test
	void missingLocationIsRefused() {
		// The exact message is expected, raised either while building the reader or while
		// searching.
		assertEquals("Missing QylogJsondbReader location prop",
				assertThrows(RuntimeException.class, () -> new QylogJsondbLogReader(Map.of()).search("level==ERROR")).getMessage());
	}

	@Test
	void translatesEachOperator() {
		// Each pair is an RSQL filter and its expected predicate under prefix "f". Values are
		// always quoted as strings, numbers included. A value holding an apostrophe is quoted with
		// double quotes instead.
		String[][] cases = {
				{ "a==x", "f/a = 'x'" }, { "a!=x", "f/a != 'x'" }, { "a=gt=1", "f/a > '1'" },
				{ "a=ge=1", "f/a >= '1'" }, { "a=lt=1", "f/a < '1'" }, { "a=le=1", "f/a <= '1'" },
				{ "a=in=(x,y)", "(f/a = 'x' or f/a = 'y')" }, { "a=out=(x,y)", "not(f/a = 'x' or f/a = 'y')" },
				{ "a==\"it's\"", "f/a = \"it's\"" } };
		for (String[] c : cases) {
			// The predicate is wrapped in "/.[...]", and the RSQL text is the failure message.
			assertEquals("/.[" + c[1] + "]", QylogRSQLJXPathTranslator.fromRSQLToJXPath(c[0], "f"), c[0]);
		}
	}

	@Test
	void nestsAndOr() {
		// ";" binds tighter than ",", so without brackets "a==1;b==2,c==3" groups as (a and b) or
		// c. Every group is parenthesised.
		assertEquals("/.[(f/a = '1' and (f/b = '2' or f/c = '3'))]", QylogRSQLJXPathTranslator.fromRSQLToJXPath("a==1;(b==2,c==3)", "f"));
		assertEquals("/.[((f/a = '1' and f/b = '2') or f/c = '3')]", QylogRSQLJXPathTranslator.fromRSQLToJXPath("a==1;b==2,c==3", "f"));
	}
}
