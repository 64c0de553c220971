package com.miremex.database.generation;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.QueryType;

/**
 * The plain SQL text of a query code value, with the condition values written in place, e.g.
 * {@code SELECT price FROM items WHERE name = "bolt"}: what the query asks, for reading.
 */
class SimpleSqlGenerator implements DatabaseQueryGenerator {

	@Override
	public String generate(OMDatabaseQueryCodeValue query, QueryType type, Object... args) {
		return SqlQueryGenerator.selectText(query, type, true);
	}

	/**
	 * The plain text is not read back.
	 */
	@Override
	public boolean parse(OMModel model, String queryString, OMDatabaseQueryCodeValue query) {
		return false;
	}
}
