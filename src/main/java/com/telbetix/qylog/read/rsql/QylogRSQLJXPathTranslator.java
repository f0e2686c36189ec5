/*
 * Parses the RSQL text into a tree with RSQLParser, then builds the XPath text by visiting that
 * tree. And and or nodes become their children's translations joined in parentheses. Each
 * comparison becomes a path made of prefix and selector, an operator and a quoted literal. The
 * result is wrapped in a predicate on the root.
 */
package com.telbetix.qylog.read.rsql;

import cz.jirutka.rsql.parser.RSQLParser;
import cz.jirutka.rsql.parser.ast.AndNode;
import cz.jirutka.rsql.parser.ast.ComparisonNode;
import cz.jirutka.rsql.parser.ast.ComparisonOperator;
import cz.jirutka.rsql.parser.ast.LogicalNode;
import cz.jirutka.rsql.parser.ast.NoArgRSQLVisitorAdapter;
import cz.jirutka.rsql.parser.ast.OrNode;
import cz.jirutka.rsql.parser.ast.RSQLOperators;

import java.util.Map;
import java.util.stream.Collectors;

/**
 * Turns an RSQL filter into a JXPath query on the records whose fields stand under prefix.
 * Example: "level==ERROR;user=in=(a,b)" with prefix "fields" gives
 * /.[(fields/level = 'ERROR' and (fields/user = 'a' or fields/user = 'b'))]
 */
public class QylogRSQLJXPathTranslator {

	private static final Map<ComparisonOperator, String> OPERATORS = Map.of(
			RSQLOperators.EQUAL, "=",
			RSQLOperators.NOT_EQUAL, "!=",
			RSQLOperators.GREATER_THAN, ">",
			RSQLOperators.GREATER_THAN_OR_EQUAL, ">=",
			RSQLOperators.LESS_THAN, "<",
			RSQLOperators.LESS_THAN_OR_EQUAL, "<=");

	public static String fromRSQLToJXPath(String rsql, String prefix) {
		// Text that is not valid RSQL makes the parser throw before anything is translated.
		return "/.[" + new RSQLParser().parse(rsql).accept(new Translator(prefix)) + "]";
	}

	private static class Translator extends NoArgRSQLVisitorAdapter<String> {

		private final String prefix;

		Translator(String prefix) {
			this.prefix = prefix;
		}

		@Override
		public String visit(AndNode node) {
			return join(node, " and ");
		}

		@Override
		public String visit(OrNode node) {
			return join(node, " or ");
		}

		private String join(LogicalNode node, String operator) {
			// Children are translated recursively, so nested groups keep their own parentheses.
			return node.getChildren().stream().map(child -> child.accept(this)).collect(Collectors.joining(operator, "(", ")"));
		}

		@Override
		public String visit(ComparisonNode node) {
			String path = prefix + "/" + node.getSelector();
			// =in= becomes an or-group of equalities, and =out= is the same group under not.
			// Example: user=out=(a,b) gives not(fields/user = 'a' or fields/user = 'b').
			if (node.getOperator().equals(RSQLOperators.IN) || node.getOperator().equals(RSQLOperators.NOT_IN)) {
				String anyOf = node.getArguments().stream().map(argument -> path + " = " + literal(argument))
						.collect(Collectors.joining(" or ", "(", ")"));
				return node.getOperator().equals(RSQLOperators.IN) ? anyOf : "not" + anyOf;
			}
			// These operators take one argument, so only the first is used.
			return path + " " + OPERATORS.get(node.getOperator()) + " " + literal(node.getArguments().get(0));
		}

		/** XPath 1.0 has no escapes: a value holding ' is quoted with ". */
		private static String literal(String value) {
			// Example: O'Neil becomes "O'Neil", while ERROR becomes 'ERROR'.
			return value.contains("'") ? "\"" + value + "\"" : "'" + value + "'";
		}
	}
}
