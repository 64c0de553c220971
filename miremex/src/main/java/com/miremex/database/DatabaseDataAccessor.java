/*
 * Reads and writes table rows in a model's database for a table editor and for row imports, on the
 * connection that the IDatabaseManager gives for the table's model. Reads take their SQL from a
 * SelectQueryProperties, which appends its bind values to a fresh parameter list as it builds the
 * text; prepare then binds that list in order. Writes build INSERT, UPDATE and DELETE text from a
 * SQLTableStructure, whose column indexes pick the column names, whose column types drive value
 * conversion through DatabaseUtils.autoConvert, and whose al_id column finds the rows to change.
 * Multi-row writes go through runInTransaction. Failures come back as SQLException, as
 * IllegalStateException, or as an error Status, depending on the method.
 */
package com.miremex.database;

import com.miremex.database.editor.IRowRecord;
import com.miremex.database.editor.SelectQueryProperties;
import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.util.Severity;
import com.miremex.util.Status;
import com.miremex.views.database.editor.data.SQLTableStructure;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ObjIntConsumer;
import java.util.stream.Collectors;

import org.javatuples.Pair;

/**
 * Reads and writes the rows of the tables of a model's database (HSQLDB) for the table editor
 * and the imports. Rows are found by their internal key column al_id; all values are bound as
 * parameters.
 */
public class DatabaseDataAccessor {

	/**
	 * Schema passed to the JDBC metadata lookups for index and imported-key information.
	 */
	private static final String SCHEMA = "PUBLIC";

	private final IDatabaseManager databaseManager;

	DatabaseDataAccessor(IDatabaseManager databaseManager) {
		this.databaseManager = databaseManager;
	}

	public IDatabaseManager getDatabaseManager() {
		return databaseManager;
	}

	/**
	 * The connection is looked up again on every call; this class closes only its statements and
	 * result sets, never the connection.
	 */
	private Connection connection(OMAbstractDatabaseTable<?> table) throws SQLException {
		OMModel model = table.getModel();
		return databaseManager.getConnection(model);
	}

	/**
	 * Delegates so that both database classes turn a model name into the same quoted, upper-case
	 * identifier.
	 */
	private static String quoteName(String name) {
		return DatabaseOMProcessor.quoteName(name);
	}

	/**
	 * Binds the list in order to the 1-based JDBC positions, so [5, 10] sets ?1 = 5 and ?2 = 10;
	 * the caller owns the returned statement and must close it.
	 */
	private static PreparedStatement prepare(Connection c, String sql, List<?> parameters) throws SQLException {
		PreparedStatement statement = c.prepareStatement(sql);
		for (int i = 0; i < parameters.size(); i++) {
			statement.setObject(i + 1, parameters.get(i));
		}
		return statement;
	}

	// Reading ///////////////////////////////////////////////////////////////////////////////

	public int getRowCount(OMAbstractDatabaseTable<?> table, SelectQueryProperties query) throws SQLException {
		// A fresh list is needed because toCountSQL appends the query's own bind values while it
		// builds the text; an empty result counts as 0.
		List<Object> parameters = new ArrayList<>();
		String sql = query.toCountSQL(parameters);
		try (PreparedStatement statement = prepare(connection(table), sql, parameters); ResultSet rs = statement.executeQuery()) {
			return rs.next() ? rs.getInt(1) : 0;
		}
	}

	/**
	 * Gives the rows from offset on, at most limit of them, with their indexes in the whole result.
	 */
	public void forEachRow(OMAbstractDatabaseTable<?> table, SelectQueryProperties query, int offset, int limit, ObjIntConsumer<ResultSet> action)
			throws SQLException {
		List<Object> parameters = new ArrayList<>();
		// LIMIT and OFFSET are the last two placeholders, after the query's own, so limit must be
		// added before offset.
		String sql = query.toSQL(parameters) + " LIMIT ? OFFSET ?";
		parameters.add(limit);
		parameters.add(offset);
		try (PreparedStatement statement = prepare(connection(table), sql, parameters); ResultSet rs = statement.executeQuery()) {
			// The counter starts at offset, so each row is reported with its index in the whole
			// result: offset 100 and limit 50 give rows 100 to 149.
			for (int i = offset; rs.next(); i++) {
				action.accept(rs, i);
			}
		}
	}

	/**
	 * The columns the query gives with their types, and which of them are unique, auto-increment
	 * or foreign keys in the table. The rows can be edited when the query gives all columns of a
	 * table (not a view). The al_id column is the hidden one unless the preferences show it.
	 */
	public SQLTableStructure readStructure(OMAbstractDatabaseTable<?> table, SelectQueryProperties query) {
		// The method declares no checked exception, so any SQLException below leaves as an
		// IllegalStateException that holds it.
		try {
			Connection c = connection(table);
			List<Object> parameters = new ArrayList<>();
			String sql = query.toSQL(parameters);
			List<String> names = new ArrayList<>();
			List<DatabaseJDBCType> types = new ArrayList<>();
			List<Integer> autoIncrement = new ArrayList<>();
			// the prepared query tells its columns without running
			try (PreparedStatement statement = prepare(c, sql, parameters)) {
				ResultSetMetaData meta = statement.getMetaData();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					// Labels go through the same conversion as other names read from the database,
					// so the lookup of "al_id" further down compares against that form.
					names.add(DatabaseUtils.getDBElementNameFromConnection(meta.getColumnLabel(i)));
					String sqlType = DatabaseUtils.createSQLType(meta.getColumnType(i), meta.getPrecision(i), meta.getScale(i));
					// A type that createSQLType cannot express becomes OTHER instead of null, so
					// every column has an entry in the types array.
					types.add(sqlType == null ? DatabaseJDBCType.OTHER : DatabaseUtils.getJDBCType(sqlType));
					if (meta.isAutoIncrement(i)) {
						// JDBC column positions are 1-based and the structure's are 0-based, so
						// column 1 is recorded as 0.
						autoIncrement.add(i - 1);
					}
				}
			}
			Set<String> unique = new HashSet<>();
			Set<String> foreignKeys = new HashSet<>();
			DatabaseMetaData meta = c.getMetaData();
			// Upper-cased with Locale.ROOT, which is the form quoteName sends and so the form the
			// metadata holds.
			String tableName = table.getName().toUpperCase(java.util.Locale.ROOT);
			// Passing true asks for unique indexes only; the final false asks for exact rather
			// than approximate results.
			try (ResultSet rs = meta.getIndexInfo(null, SCHEMA, tableName, true, false)) {
				Map<String, List<String>> columnsByIndex = new java.util.HashMap<>();
				while (rs.next()) {
					// Index rows are grouped by index name. Only a single-column unique index
					// marks its column as unique: UNIQUE(a, b) yields two rows under one name and
					// is skipped.
					columnsByIndex.computeIfAbsent(rs.getString("INDEX_NAME"), k -> new ArrayList<>()).add(rs.getString("COLUMN_NAME"));
				}
				columnsByIndex.values().stream().filter(l -> l.size() == 1).forEach(l -> unique.add(DatabaseUtils.getDBElementNameFromConnection(l.get(0))));
			}
			// Imported keys are this table's own columns that point at other tables.
			try (ResultSet rs = meta.getImportedKeys(null, SCHEMA, tableName)) {
				while (rs.next()) {
					foreignKeys.add(DatabaseUtils.getDBElementNameFromConnection(rs.getString("FKCOLUMN_NAME")));
				}
			}
			// Stays INVALID_COLUMN_INDEX when the preferences show al_id or when the query does
			// not return it.
			int hidden = SQLTableStructure.INVALID_COLUMN_INDEX;
			if (!DatabaseGUIUtils.isAlIdColumnShown() && names.contains("al_id")) {
				hidden = names.indexOf("al_id");
			}
			// Rows are editable only for a real table, not a view, and only when the query returns
			// all of its columns.
			boolean editable = table instanceof OMDatabaseTable && query.isAll();
			return new SQLTableStructure(names.toArray(new String[0]), types.toArray(new DatabaseJDBCType[0]), indexesOf(names, unique),
					autoIncrement.stream().mapToInt(Integer::intValue).toArray(), indexesOf(names, foreignKeys), hidden, editable);
		} catch (SQLException e) {
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Returns positions in ascending column order: names [al_id, code, name] and wanted {code}
	 * give [1].
	 */
	private static int[] indexesOf(List<String> names, Set<String> wanted) {
		List<Integer> indexes = new ArrayList<>();
		for (int i = 0; i < names.size(); i++) {
			if (wanted.contains(names.get(i))) {
				indexes.add(i);
			}
		}
		return indexes.stream().mapToInt(Integer::intValue).toArray();
	}

	/**
	 * The row with the highest al_id: the one inserted last.
	 */
	public Object[] readLastRow(OMAbstractDatabaseTable<?> table, SQLTableStructure structure) {
		// Selects every structure column in structure order and relies on alId, which throws when
		// the structure has no al_id column.
		String sql = "SELECT " + columnList(structure, allColumns(structure)) + " FROM " + quoteName(table.getName()) + " ORDER BY "
				+ quoteName(alId(structure)) + " DESC LIMIT 1";
		try (PreparedStatement statement = connection(table).prepareStatement(sql); ResultSet rs = statement.executeQuery()) {
			// When the table is empty, rs.next() is false and every element of the array stays
			// null.
			Object[] values = new Object[structure.getColumnCount()];
			if (rs.next()) {
				for (int i = 0; i < values.length; i++) {
					values[i] = rs.getObject(i + 1);
				}
			}
			return values;
		} catch (SQLException e) {
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * The distinct values of a column, in order, as text.
	 */
	public List<String> getValues(OMAbstractDatabaseColumn column) throws SQLException {
		OMAbstractDatabaseTable<?> table = (OMAbstractDatabaseTable<?>) column.getParent();
		// NULLs are filtered out, ORDER BY 1 sorts by the single selected column, and each value
		// is read back as a string.
		String sql = "SELECT DISTINCT " + quoteName(column.getName()) + " FROM " + quoteName(table.getName()) + " WHERE " + quoteName(column.getName()) + " IS NOT NULL ORDER BY 1";
		List<String> values = new ArrayList<>();
		try (PreparedStatement statement = connection(table).prepareStatement(sql); ResultSet rs = statement.executeQuery()) {
			while (rs.next()) {
				values.add(rs.getString(1));
			}
		}
		return values;
	}

	/**
	 * The values of the column that the column of the other table does not hold: those a foreign
	 * key from the column to it would refuse.
	 */
	public List<Object> selectNotIn(OMDatabaseColumn column, String tableName, String columnName) {
		OMAbstractDatabaseTable<?> table = (OMAbstractDatabaseTable<?>) column.getParent();
		// The IS NOT NULL filter inside the subquery matters: under SQL's three-valued logic, a
		// single NULL in a NOT IN list makes every comparison unknown, and no rows would be
		// returned.
		String sql = "SELECT DISTINCT " + quoteName(column.getName()) + " FROM " + quoteName(table.getName()) + " WHERE " + quoteName(column.getName()) + " IS NOT NULL AND "
				+ quoteName(column.getName()) + " NOT IN (SELECT " + quoteName(columnName) + " FROM " + quoteName(tableName) + " WHERE " + quoteName(columnName) + " IS NOT NULL)";
		List<Object> values = new ArrayList<>();
		try (PreparedStatement statement = connection(table).prepareStatement(sql); ResultSet rs = statement.executeQuery()) {
			while (rs.next()) {
				values.add(rs.getObject(1));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		}
		return values;
	}

	// Writing ///////////////////////////////////////////////////////////////////////////////

	private static String alId(SQLTableStructure structure) {
		// Throws IllegalStateException when the structure has no al_id column; this is how
		// readLastRow and updateSQL fail on such tables.
		return structure.getColumnName(structure.getAlIdColumnIndex().orElseThrow(() -> new IllegalStateException("The table has no al_id column")));
	}

	private static List<Integer> allColumns(SQLTableStructure structure) {
		List<Integer> columns = new ArrayList<>();
		for (int i = 0; i < structure.getColumnCount(); i++) {
			columns.add(i);
		}
		return columns;
	}

	/**
	 * Example: columns [1, 3] named code and name give "CODE", "NAME", upper-cased and quoted.
	 */
	private static String columnList(SQLTableStructure structure, List<Integer> columns) {
		return columns.stream().map(i -> quoteName(structure.getColumnName(i))).collect(Collectors.joining(", "));
	}

	private static String insertSQL(OMAbstractDatabaseTable<?> table, SQLTableStructure structure, List<Integer> columns) {
		// One placeholder per listed column, so the bound values must follow the order of the
		// columns list.
		return "INSERT INTO " + quoteName(table.getName()) + " (" + columnList(structure, columns) + ") VALUES ("
				+ String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
	}

	private static String updateSQL(OMAbstractDatabaseTable<?> table, SQLTableStructure structure, List<Integer> columns) {
		// al_id is always the last placeholder, at position columns.size() + 1, after one SET
		// placeholder per column.
		return "UPDATE " + quoteName(table.getName()) + " SET " + columns.stream().map(i -> quoteName(structure.getColumnName(i)) + " = ?").collect(Collectors.joining(", "))
				+ " WHERE " + quoteName(alId(structure)) + " = ?";
	}

	private static Object value(SQLTableStructure structure, int column, Object value) {
		// Converts the value to the JDBC type of the column at that structure index.
		return DatabaseUtils.autoConvert(value, structure.getColumnType(column));
	}

	/**
	 * Inserts a row with values for the given columns only (the others get their defaults).
	 */
	public void insertPartialRow(OMAbstractDatabaseTable<?> table, Object[] values, List<Integer> columns, SQLTableStructure structure) throws SQLException {
		List<Object> parameters = new ArrayList<>();
		// values is read by position in the columns list, not by structure index: with columns [2,
		// 5], values[0] goes to column 2 and values[1] to column 5.
		for (int i = 0; i < columns.size(); i++) {
			parameters.add(value(structure, columns.get(i), values[i]));
		}
		try (PreparedStatement statement = prepare(connection(table), insertSQL(table, structure, columns), parameters)) {
			statement.executeUpdate();
		}
	}

	/**
	 * Inserts whole rows, their al_id values included, as when deleted rows come back.
	 */
	public void insertFullRows(OMAbstractDatabaseTable<?> table, Iterator<? extends IRowRecord> rows, SQLTableStructure structure) throws SQLException {
		Connection c = connection(table);
		List<Integer> columns = allColumns(structure);
		// All rows are inserted in one transaction, so an error on any row reaches the caller as
		// the SQLException from that row.
		runInTransaction(c, () -> {
			try (PreparedStatement statement = c.prepareStatement(insertSQL(table, structure, columns))) {
				while (rows.hasNext()) {
					IRowRecord row = rows.next();
					for (int i : columns) {
						// Every structure column, al_id included, is bound; the statement position
						// is the column index plus one, and the record is read by column index.
						statement.setObject(i + 1, value(structure, i, row.getValue(i)));
					}
					statement.executeUpdate();
				}
			}
		});
	}

	public void updateCell(OMAbstractDatabaseTable<?> table, int column, Object value, Object alIdValue, SQLTableStructure structure) throws SQLException {
		// Binds the converted value first and the al_id value second, matching updateSQL's
		// SET-then-WHERE order; the al_id value itself is not converted.
		try (PreparedStatement statement = prepare(connection(table), updateSQL(table, structure, List.of(column)),
				java.util.Arrays.asList(value(structure, column, value), alIdValue))) {
			statement.executeUpdate();
		}
	}

	/**
	 * In one transaction: sets the given columns of the rows to update (found by al_id) and inserts
	 * the new rows with those columns.
	 */
	public void updateAndInsert(OMAbstractDatabaseTable<?> table, Iterator<? extends IRowRecord> updates, Iterator<? extends IRowRecord> inserts,
			List<Integer> columns, SQLTableStructure structure) throws SQLException {
		Connection c = connection(table);
		runInTransaction(c, () -> {
			// Updates run before inserts inside the same transaction.
			update(c, table, updates, columns, structure);
			try (PreparedStatement statement = c.prepareStatement(insertSQL(table, structure, columns))) {
				while (inserts.hasNext()) {
					IRowRecord row = inserts.next();
					for (int i = 0; i < columns.size(); i++) {
						// Position i + 1 follows the columns list, while the record is read at the
						// structure index columns.get(i).
						statement.setObject(i + 1, value(structure, columns.get(i), row.getValue(columns.get(i))));
					}
					statement.executeUpdate();
				}
			}
		});
	}

	private static void update(Connection c, OMAbstractDatabaseTable<?> table, Iterator<? extends IRowRecord> rows, List<Integer> columns,
			SQLTableStructure structure) throws SQLException {
		// Optional.get, so a structure without al_id throws NoSuchElementException here, before
		// any statement is prepared.
		int alId = structure.getAlIdColumnIndex().get();
		try (PreparedStatement statement = c.prepareStatement(updateSQL(table, structure, columns))) {
			while (rows.hasNext()) {
				IRowRecord row = rows.next();
				for (int i = 0; i < columns.size(); i++) {
					statement.setObject(i + 1, value(structure, columns.get(i), row.getValue(columns.get(i))));
				}
				// Binds the record's al_id value, unconverted, to the WHERE placeholder after the
				// SET values.
				statement.setObject(columns.size() + 1, row.getValue(alId));
				statement.executeUpdate();
			}
		}
	}

	/**
	 * In one transaction: deletes the given number of rows inserted last (highest al_id) and sets
	 * the given columns of the other rows back.
	 */
	public void deleteAndUpdate(OMAbstractDatabaseTable<?> table, int insertedRowCount, Iterator<? extends IRowRecord> originals, List<Integer> columns,
			SQLTableStructure structure) throws SQLException {
		Connection c = connection(table);
		// Resolved before the transaction starts, so a table without al_id fails before any row
		// changes.
		String alId = quoteName(alId(structure));
		runInTransaction(c, () -> {
			// A count of zero or less skips the DELETE, and only the updates run.
			if (insertedRowCount > 0) {
				// The subquery picks the insertedRowCount highest al_id values; with 3, the three
				// rows with the highest al_id values are removed.
				try (PreparedStatement statement = c.prepareStatement("DELETE FROM " + quoteName(table.getName()) + " WHERE " + alId + " IN (SELECT " + alId
						+ " FROM " + quoteName(table.getName()) + " ORDER BY " + alId + " DESC LIMIT ?)")) {
					statement.setInt(1, insertedRowCount);
					statement.executeUpdate();
				}
			}
			update(c, table, originals, columns, structure);
		});
	}

	/**
	 * Deletes the rows of the given al_id values; a refusal of the database comes back as an error
	 * status with its message.
	 */
	public Status deleteRowsFromTable(OMAbstractDatabaseTable<?> table, Object[] alIdValues) {
		// An empty array returns OK without touching the database, so no statement with an empty
		// IN () is ever built.
		if (alIdValues.length == 0) {
			return Status.OK;
		}
		// The key column is named "al_id" directly here rather than taken from a structure; there
		// is one placeholder per value.
		String sql = "DELETE FROM " + quoteName(table.getName()) + " WHERE " + quoteName("al_id") + " IN (" + String.join(", ", Collections.nCopies(alIdValues.length, "?"))
				+ ")";
		try (PreparedStatement statement = prepare(connection(table), sql, List.of(alIdValues))) {
			statement.executeUpdate();
			return Status.OK;
		} catch (SQLException e) {
			return new Status(Severity.ERROR, e.getLocalizedMessage());
		}
	}

	/**
	 * Inserts rows copied from Excel: each cell a pair of its type code and value; the rows after
	 * the header (from headerIndex on) go into the named columns, a cell to the column of its
	 * position; a cell that does not convert to its column's type is left empty.
	 */
	public void insertExcelData(OMDatabaseTable table, List<List<Pair<Integer, Object>>> rows, int headerIndex, String[] columnNames) throws SQLException {
		List<DatabaseJDBCType> types = new ArrayList<>();
		for (String name : columnNames) {
			// Names are matched exactly against the table's columns; a name with no matching
			// column is given type OTHER.
			OMDatabaseColumn column = table.getColumns().stream().filter(col -> col.getName().equals(name)).findFirst().orElse(null);
			types.add(column == null ? DatabaseJDBCType.OTHER : DatabaseUtils.getJDBCType(column.getType().getSQLType()));
		}
		String sql = "INSERT INTO " + quoteName(table.getName()) + " (" + java.util.Arrays.stream(columnNames).map(DatabaseDataAccessor::quoteName).collect(Collectors.joining(", "))
				+ ") VALUES (" + String.join(", ", Collections.nCopies(columnNames.length, "?")) + ")";
		Connection c = connection(table);
		runInTransaction(c, () -> {
			try (PreparedStatement statement = c.prepareStatement(sql)) {
				// Rows before headerIndex are not inserted; one prepared statement is reused for
				// every row.
				for (List<Pair<Integer, Object>> row : rows.subList(headerIndex, rows.size())) {
					for (int i = 0; i < columnNames.length; i++) {
						// A short row or a null cell gives null for the missing positions; only
						// the pair's value is used, and its integer type code is ignored.
						Object value = i < row.size() && row.get(i) != null ? row.get(i).getValue1() : null;
						try {
							// Only NumberFormatException turns a cell into null; any other
							// conversion failure propagates and ends the transaction call.
							value = DatabaseUtils.autoConvert(value, types.get(i));
						} catch (NumberFormatException e) {
							value = null;
						}
						statement.setObject(i + 1, value);
					}
					statement.executeUpdate();
				}
			}
		});
	}

	/**
	 * Lets the transaction bodies throw SQLException directly.
	 */
	private interface Work {
		void run() throws SQLException;
	}

	/**
	 * Inside the callback the work's SQLException is wrapped in an IllegalStateException;
	 * afterwards it is unwrapped, so callers see the original SQLException. An
	 * IllegalStateException with any other cause is rethrown unchanged.
	 */
	private static void runInTransaction(Connection c, Work work) throws SQLException {
		try {
			DatabaseUtils.executeInTransaction(c, connection -> {
				try {
					work.run();
				} catch (SQLException e) {
					throw new IllegalStateException(e);
				}
			});
		} catch (IllegalStateException e) {
			if (e.getCause() instanceof SQLException sql) {
				throw sql;
			}
			throw e;
		}
	}
}
