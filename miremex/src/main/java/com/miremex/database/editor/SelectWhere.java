package com.miremex.database.editor;

import com.miremex.database.DatabaseOMProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A condition of a WHERE on one column: its value is (or, negated, is not) one of the given
 * values; a null among them stands for SQL NULL. An empty set of values with no negation
 * selects no row. The values are bound as parameters.
 */
public class SelectWhere {

	private final String column;
	private final boolean negated;
	private final List<Object> values;

	public SelectWhere(String column, boolean negated, Collection<?> values) {
		this.column = DatabaseOMProcessor.quoteName(column);
		this.negated = negated;
		this.values = new ArrayList<>(values);
	}

	/**
	 * The condition's SQL text; the non-null values are added to parameters in the order of
	 * their question marks.
	 */
	public String toSQL(List<Object> parameters) {
		List<Object> nonNull = new ArrayList<>();
		boolean withNull = false;
		for (Object value : values) {
			if (value == null) {
				withNull = true;
			} else {
				nonNull.add(value);
			}
		}
		List<String> terms = new ArrayList<>();
		if (withNull) {
			terms.add(column + " IS NULL");
		}
		if (!nonNull.isEmpty()) {
			terms.add(column + " IN (" + String.join(", ", java.util.Collections.nCopies(nonNull.size(), "?")) + ")");
			parameters.addAll(nonNull);
		}
		String condition = terms.isEmpty() ? "FALSE" : "(" + String.join(" OR ", terms) + ")";
		if (negated) {
			// a value outside the list, NULL included unless NULL is in it
			return "(NOT " + condition + (withNull ? "" : " OR " + column + " IS NULL") + ")";
		}
		return condition;
	}
}
