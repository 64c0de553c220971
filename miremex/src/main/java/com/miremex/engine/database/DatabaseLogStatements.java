package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.UtilitiesStream;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Caches one prepared insert statement and one update statement per log table.
 */
@MireMexInternalAPI
public class DatabaseLogStatements {

	private final ModelDBConnectivity connectivity;
	private final Map<DatabaseLogTableType, PreparedStatement> insertStatements = new LinkedHashMap<>();
	private final Map<DatabaseLogTableType, PreparedStatement> updateStatements = new LinkedHashMap<>();

	DatabaseLogStatements(ModelDBConnectivity connectivity) {
		this.connectivity = connectivity;
	}

	@MireMexInternalAPI
	public PreparedStatement getInsertStatement(DatabaseLogTableType table, String... columns) throws SQLException {
		PreparedStatement statement = insertStatements.get(table);
		if (statement == null) {
			statement = connectivity.getConnection().prepareStatement(DatabaseSQLBuilderBasic.prepareInsertInto(table.getName(), columns));
			insertStatements.put(table, statement);
		}
		return statement;
	}

	@MireMexInternalAPI
	public PreparedStatement getUpdateStatement(DatabaseLogTableType table, String idColumnName, String... columns) throws SQLException {
		PreparedStatement statement = updateStatements.get(table);
		if (statement == null) {
			statement = connectivity.getConnection().prepareStatement(DatabaseSQLBuilderBasic.prepareUpdateSet(table.getName(), idColumnName, DatabaseSQLBuilderBasic.Where.EQ, columns));
			updateStatements.put(table, statement);
		}
		return statement;
	}

	void close() throws SQLException {
		try {
			for (Iterator<?> iterator = UtilitiesStream.streamOfElements(insertStatements.values(), updateStatements.values()).iterator(); iterator.hasNext();) {
				PreparedStatement statement = (PreparedStatement) iterator.next();
				statement.close();
			}
		} finally {
			// The maps are cleared even if a close throws, so the next get prepares fresh
			// statements.
			insertStatements.clear();
			updateStatements.clear();
		}
	}
}
