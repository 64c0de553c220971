/*
 * Turns a query code value into a selectFrom call chain and reads such text back into the code
 * value. generate takes the table, column and working conditions through SqlQueryGenerator's
 * helpers, joins the conditions into one where call and ends the chain with the method that
 * matches the query type. parse matches the whole text against QUERY, splits the where arguments
 * and matches each against TERM. It then hands the names to SqlQueryGenerator.fill, which changes
 * the code value only when the model's database has them.
 */
package com.miremex.database.generation;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCondition;
import com.miremex.objectmodel.elements.database.QueryType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The query DSL form of a query code value: the agent's selectFrom on the table's generated
 * expression, e.g. {@code selectFrom(items).where(items.name.eq("bolt")).uniqueResult(items.price)}.
 */
class QueryDslGenerator implements DatabaseQueryGenerator {

	/**
	 * Groups: 1 the for-loop prefix, 2 the table, 3 the where arguments, 4 the ending method, 5
	 * the column named in that method's argument (its table prefix is not checked), 6 the empty
	 * loop body.
	 */
	private static final Pattern QUERY = Pattern.compile(
			"\\s*(for \\(Tuple row : )?selectFrom\\((\\w+)\\)(?:\\.where\\((.*)\\))?\\.(uniqueResult|firstResult|list|count|hasResults)\\((?:\\w+\\.(\\w+))?\\)(\\) \\{\\s*\\})?\\s*;?\\s*",
			Pattern.DOTALL);
	/**
	 * Matches table.column.operator(value); the greedy value runs to the last ')', e.g.
	 * items.name.eq("bolt") gives items, name, eq and "bolt".
	 */
	private static final Pattern TERM = Pattern.compile("(\\w+)\\.(\\w+)\\.(\\w+)\\((.*)\\)", Pattern.DOTALL);

	@Override
	public String generate(OMDatabaseQueryCodeValue query, QueryType type, Object... args) {
		String table = SqlQueryGenerator.tableName(query);
		StringBuilder text = new StringBuilder("selectFrom(").append(table).append(")");
		List<String> terms = new ArrayList<>();
		for (OMDatabaseQueryCondition condition : SqlQueryGenerator.conditions(query)) {
			// Each condition becomes table.column.operator(valueCode), with the operator text
			// taken from the QueryDSL operator map.
			terms.add(table + "." + condition.getColumnReference().getElementName() + "."
					+ DatabaseQueryGenerator.dbQueryConditionOperator2QueryDSL.get(condition.getOperator()) + "(" + condition.getValue().getCode() + ")");
		}
		if (!terms.isEmpty()) {
			text.append(".where(").append(String.join(", ", terms)).append(")");
		}
		// With no column reference, columnName gives "", so this reads "items."; only the three
		// value types use it.
		String column = table + "." + SqlQueryGenerator.columnName(query);
		return switch (type) {
		case SELECT_UNIQUE_VALUE -> text + ".uniqueResult(" + column + ")";
		case SELECT_FIRST_VALUE -> text + ".firstResult(" + column + ")";
		case SELECT_LIST_OF_VALUES -> text + ".list(" + column + ")";
		case SELECT_COUNT -> text + ".count()";
		case CHECK_EXISTS -> text + ".hasResults()";
		case SELECT_RECORDS -> text + ".list()";
		case ITERATE_OVER_RECORDS -> "for (Tuple row : " + text + ".list()) {\n}";
		};
	}

	/**
	 * Reads text of the form {@link #generate} writes into the code value.
	 */
	@Override
	public boolean parse(OMModel model, String queryString, OMDatabaseQueryCodeValue query) {
		Matcher m = QUERY.matcher(queryString);
		if (!m.matches()) {
			return false;
		}
		// list stands for three types: ITERATE_OVER_RECORDS with the for prefix, else
		// SELECT_LIST_OF_VALUES with a column argument and SELECT_RECORDS without.
		QueryType type = switch (m.group(4)) {
		case "uniqueResult" -> QueryType.SELECT_UNIQUE_VALUE;
		case "firstResult" -> QueryType.SELECT_FIRST_VALUE;
		case "count" -> QueryType.SELECT_COUNT;
		case "hasResults" -> QueryType.CHECK_EXISTS;
		default -> m.group(1) != null ? QueryType.ITERATE_OVER_RECORDS : m.group(5) == null ? QueryType.SELECT_RECORDS : QueryType.SELECT_LIST_OF_VALUES;
		};
		List<String[]> terms = new ArrayList<>();
		if (m.group(3) != null) {
			// Splitting at top-level commas keeps a value code that holds commas inside brackets
			// or strings in one term.
			for (String argument : SqlQueryGenerator.splitArguments(m.group(3))) {
				Matcher term = TERM.matcher(argument);
				if (!term.matches()) {
					return false;
				}
				// The table part of the term is dropped; fill looks the operator name up in the
				// same QueryDSL map that generate used.
				terms.add(new String[] { term.group(2), term.group(3), term.group(4) });
			}
		}
		// A null group 5 passes no column, so fill skips the column check.
		return SqlQueryGenerator.fill(model, query, type, m.group(2), m.group(5), terms, DatabaseQueryGenerator.dbQueryConditionOperator2QueryDSL);
	}
}
