/*
 * Writes a query code value as a call of the select functions and reads that call back, and holds
 * the helpers that the other forms share. generate writes question marks into the SQL and appends
 * the condition value codes as extra arguments; conditions() gives both of them the same order.
 * parse matches the call with CALL and pairs each WHERE term with the next value argument. fill
 * then resolves the table, columns and operators against the model's database and writes into the
 * code value only when all of them resolve.
 */
package com.miremex.database.generation;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.DatabaseQueryCondition;
import com.miremex.objectmodel.elements.database.DatabaseQueryConditionOperator;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCondition;
import com.miremex.objectmodel.elements.database.QueryType;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.EnumMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SQL form of a query code value: a call of the agent's select functions with the query text,
 * its condition values as parameters, e.g.
 * {@code selectUniqueValue(Double.class, "SELECT price FROM items WHERE name = ?;", "bolt")}.
 * The helpers here serve the other forms too.
 */
class SqlQueryGenerator implements DatabaseQueryGenerator {

	/**
	 * Primitive names from getSuggestedTypeForNewParameter become wrappers, e.g. double gives
	 * Double.class; other names, such as String or an options list, pass through unchanged.
	 */
	private static final Map<String, String> BOXED = Map.of("boolean", "Boolean", "byte", "Byte", "short", "Short", "int", "Integer", "long", "Long",
			"double", "Double", "float", "Float");

	/**
	 * Groups: 1 the function, 2 the selected item (COUNT(*), * or one column), 3 the table, 4 the
	 * WHERE text up to the optional ';' before the closing quote, 5 everything after the string,
	 * i.e. the value arguments with their leading comma. The class argument is matched but not
	 * captured.
	 */
	private static final Pattern CALL = Pattern.compile(
			"\\s*(selectUniqueValue|selectFirstValue|selectValues|selectExists|selectResultSet)\\((?:\\w+\\.class,\\s*)?\"SELECT (COUNT\\(\\*\\)|\\*|\\w+) FROM (\\w+)(?: WHERE (.*?))?;?\"(.*)\\)\\s*;?\\s*",
			Pattern.DOTALL);

	/**
	 * An empty name when there is no table reference, so the text can still be built.
	 */
	static String tableName(OMDatabaseQueryCodeValue query) {
		return query.getTableReference() == null ? "" : query.getTableReference().getElementName();
	}

	static String columnName(OMDatabaseQueryCodeValue query) {
		return query.getColumnReference() == null ? "" : query.getColumnReference().getElementName();
	}

	/**
	 * The Java class of the values of the query's column, boxed, e.g. Double.
	 */
	static String valueClass(OMDatabaseQueryCodeValue query) {
		// With no column reference the class is Object.
		OMAbstractDatabaseColumn column = query.getColumnReference() == null ? null : query.getColumnReference().getElement();
		String type = column == null ? "Object" : DatabaseUtils.getSuggestedTypeForNewParameter(column);
		return BOXED.getOrDefault(type, type);
	}

	static List<OMDatabaseQueryCondition> conditions(OMDatabaseQueryCodeValue query) {
		// Only the working conditions are used, copied into a new list; where() and generate()
		// both iterate this list, so the question marks and the appended values line up.
		return new ArrayList<>(ModelUtilities.getWorkingConditions(query.getConditions()));
	}

	/**
	 * "a = ? AND b > ?", or the values in place of the question marks.
	 */
	static String where(OMDatabaseQueryCodeValue query, boolean valuesInline) {
		List<String> terms = new ArrayList<>();
		for (OMDatabaseQueryCondition condition : conditions(query)) {
			// E.g. name = ? or, with values inline, name = "bolt"; the operator text comes from
			// the SQL operator map.
			terms.add(condition.getColumnReference().getElementName() + " " + DatabaseQueryGenerator.dbQueryConditionOperator2SQL.get(condition.getOperator())
					+ " " + (valuesInline ? condition.getValue().getCode() : "?"));
		}
		return terms.isEmpty() ? "" : " WHERE " + String.join(" AND ", terms);
	}

	static String selectText(OMDatabaseQueryCodeValue query, QueryType type, boolean valuesInline) {
		// A count selects COUNT(*), an existence check and the record types select *, and the
		// value types select the column.
		String what = switch (type) {
		case SELECT_COUNT -> "COUNT(*)";
		case CHECK_EXISTS, SELECT_RECORDS, ITERATE_OVER_RECORDS -> "*";
		default -> columnName(query);
		};
		return "SELECT " + what + " FROM " + tableName(query) + where(query, valuesInline);
	}

	@Override
	public String generate(OMDatabaseQueryCodeValue query, QueryType type, Object... args) {
		StringBuilder parameters = new StringBuilder();
		for (OMDatabaseQueryCondition condition : conditions(query)) {
			parameters.append(", ").append(condition.getValue().getCode());
		}
		// E.g. "SELECT price FROM items WHERE name = ?;", "bolt": the value codes follow the
		// string as extra arguments.
		String text = "\"" + selectText(query, type, false) + ";\"" + parameters;
		return switch (type) {
		case SELECT_UNIQUE_VALUE -> "selectUniqueValue(" + valueClass(query) + ".class, " + text + ")";
		case SELECT_FIRST_VALUE -> "selectFirstValue(" + valueClass(query) + ".class, " + text + ")";
		case SELECT_LIST_OF_VALUES -> "selectValues(" + valueClass(query) + ".class, " + text + ")";
		// A count uses selectFirstValue with Long; parse tells it from SELECT_FIRST_VALUE by the
		// COUNT(*) in group 2.
		case SELECT_COUNT -> "selectFirstValue(Long.class, " + text + ")";
		case CHECK_EXISTS -> "selectExists(" + text + ")";
		case SELECT_RECORDS -> "selectResultSet(" + text + ")";
		case ITERATE_OVER_RECORDS -> "ResultSet rs = selectResultSet(" + text + ");\nwhile (rs.next()) {\n}";
		};
	}

	/**
	 * Reads text of the form {@link #generate} writes into the code value.
	 */
	@Override
	public boolean parse(OMModel model, String queryString, OMDatabaseQueryCodeValue query) {
		// Without ";\n", indexOf would give -1 and the substring below would throw.
		if (queryString.startsWith("ResultSet rs = ") && !queryString.contains(";\n")) {
			return false;
		}
		// 15 is the length of "ResultSet rs = "; the cut keeps the call up to and including the
		// ';' of the first ";\n".
		String text = queryString.startsWith("ResultSet rs = ") ? queryString.substring(15, queryString.indexOf(";\n") + 1) : queryString;
		Matcher m = CALL.matcher(text);
		if (!m.matches()) {
			return false;
		}
		QueryType type = switch (m.group(1)) {
		case "selectUniqueValue" -> QueryType.SELECT_UNIQUE_VALUE;
		case "selectValues" -> QueryType.SELECT_LIST_OF_VALUES;
		case "selectExists" -> QueryType.CHECK_EXISTS;
		// selectResultSet is an iteration only when it comes from the declaration-and-loop form.
		case "selectResultSet" -> queryString.startsWith("ResultSet rs = ") ? QueryType.ITERATE_OVER_RECORDS : QueryType.SELECT_RECORDS;
		default -> "COUNT(*)".equals(m.group(2)) ? QueryType.SELECT_COUNT : QueryType.SELECT_FIRST_VALUE;
		};
		// Drops the leading comma before splitting, e.g. ", "bolt", 5" gives "bolt" and 5.
		List<String> values = splitArguments(m.group(5).replaceFirst("^\\s*,", ""));
		List<String[]> terms = new ArrayList<>();
		if (m.group(4) != null) {
			// Each term splits into column, operator and the rest; the rest (the question mark) is
			// dropped and the next value argument is used instead. Too few parts, or more terms
			// than values, fails the parse.
			for (String term : m.group(4).split(" AND ")) {
				String[] parts = term.trim().split("\\s+", 3);
				if (parts.length < 3 || terms.size() >= values.size()) {
					return false;
				}
				terms.add(new String[] { parts[0], parts[1], values.get(terms.size()) });
			}
		}
		// The column is null when the query selects * or COUNT(*).
		return fill(model, query, type, m.group(3), "*".equals(m.group(2)) || m.group(2).startsWith("COUNT") ? null : m.group(2), terms,
				DatabaseQueryGenerator.dbQueryConditionOperator2SQL);
	}

	/**
	 * The arguments of a call, split at the commas outside strings and brackets.
	 */
	static List<String> splitArguments(String text) {
		List<String> arguments = new ArrayList<>();
		int depth = 0;
		boolean inString = false;
		StringBuilder current = new StringBuilder();
		// A quote toggles the string state, except after a backslash; brackets change the depth
		// only outside strings; a comma at depth 0 ends an argument, e.g. "a, b", f(1, 2) gives
		// two arguments.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"' && (i == 0 || text.charAt(i - 1) != '\\')) {
				inString = !inString;
			} else if (!inString && (c == '(' || c == '[' || c == '{')) {
				depth++;
			} else if (!inString && (c == ')' || c == ']' || c == '}')) {
				depth--;
			} else if (!inString && depth == 0 && c == ',') {
				arguments.add(current.toString().trim());
				current.setLength(0);
				continue;
			}
			current.append(c);
		}
		// Blank text gives an empty list, so a call without values has none.
		if (!current.toString().isBlank()) {
			arguments.add(current.toString().trim());
		}
		return arguments;
	}

	/**
	 * Sets the table, column, type and conditions (column, operator text of the form, value code)
	 * of the code value; false when the model's database has no such table or column, or an
	 * operator is unknown.
	 */
	static boolean fill(OMModel model, OMDatabaseQueryCodeValue query, QueryType type, String table, String column, List<String[]> terms,
			EnumMapper<String> operators) {
		OMAbstractDatabaseTable<?> omTable = null;
		// Names match in any case; when several tables match, the last one wins.
		for (OMAbstractDatabaseTable<?> t : model.getDatabase().getAbstractDatabaseTables()) {
			if (t.getName().equalsIgnoreCase(table)) {
				omTable = t;
			}
		}
		// Every failure returns before the code value is touched, so a failed parse leaves it as
		// it was.
		if (omTable == null || (column != null && findColumn(omTable, column) == null)) {
			return false;
		}
		List<OMDatabaseQueryCondition> conditions = new ArrayList<>();
		for (String[] term : terms) {
			OMAbstractDatabaseColumn conditionColumn = findColumn(omTable, term[0]);
			DatabaseQueryConditionOperator operator = null;
			// The operator is found by comparing the form's text with each constant's mapped text;
			// it is null when none matches.
			for (DatabaseQueryConditionOperator o : DatabaseQueryConditionOperator.values()) {
				if (term[1].equals(operators.get(o))) {
					operator = o;
				}
			}
			if (conditionColumn == null || operator == null) {
				return false;
			}
			DatabaseQueryCondition condition = new DatabaseQueryCondition();
			condition.setColumnReference(OM8.newReference(conditionColumn));
			condition.setOperator(operator);
			// The value stays as code text, e.g. "bolt" with its quotes.
			condition.setValue(new CodeValue(term[2]));
			conditions.add(condition);
		}
		// Only here, once every name has resolved, is the code value changed.
		query.setTableReference(OM8.newReference(omTable));
		query.setColumnReference(column == null ? null : OM8.newReference(findColumn(omTable, column)));
		query.setType(type);
		// The old conditions are cleared before the new ones are added, so conditions are
		// replaced, not appended.
		query.getConditions().clear();
		conditions.forEach(query::addModelElement);
		return true;
	}

	/**
	 * Returns the first column whose name matches in any case, or null.
	 */
	private static OMAbstractDatabaseColumn findColumn(OMAbstractDatabaseTable<?> table, String name) {
		for (OMAbstractDatabaseColumn column : table.getColumns()) {
			if (column.getName().equalsIgnoreCase(name)) {
				return column;
			}
		}
		return null;
	}
}
