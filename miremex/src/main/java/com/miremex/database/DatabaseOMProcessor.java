/*
 * Turns each change to the object model of a model's database into DDL and DML on that database,
 * and reads the schema back into the model. Every public change goes through call or
 * callUnchecked, which get the connection from the IDatabaseManager and run a lambda on it;
 * callUnchecked wraps SQLException in IllegalStateException, and deleteElements and createElements
 * unwrap it again through sqlCause. Alongside the DDL, the same lambda keeps the internal AL_
 * tables in step: group names, table groups, view definitions, custom column types and selected
 * log views. Names are sent upper-cased: quoted through quoteName as identifiers, and as plain
 * bind values through dbName. deserialize works in the other direction, matching elements by name
 * without regard to case and filling tables before columns, and columns before foreign keys.
 */
package com.miremex.database;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.database.DatabaseLogTableType;
import com.miremex.engine.database.DatabaseLogViews;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeEnum;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeOptionsList;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.IDatabaseColumnType;
import com.miremex.objectmodel.elements.database.IDatabaseElement;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseGroup;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseView;
import com.miremex.objectmodel.elements.database.OMDatabaseViewColumn;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.Logger;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import org.javatuples.Pair;

/**
 * Keeps the schema of a model's database (HSQLDB) and the object model of that database in step:
 * each change of a table, view, group or column is sent to the database as DDL, and
 * {@link #syncDatabaseToOM(OMModel)} reads the schema back into the model's database element.
 * The internal AL_ tables keep what the schema does not hold: the groups, the tables' groups, the
 * views' definitions, the custom column types and the log views chosen for logging.
 * <p>
 * A name of the model is sent quoted and in upper case, which is how HSQLDB stores an unquoted
 * name; names read back are put in lower case (see {@link DatabaseUtils#getDBElementNameFromConnection}).
 */
public class DatabaseOMProcessor {

	/**
	 * Schema used in metadata calls and INFORMATION_SCHEMA filters.
	 */
	private static final String SCHEMA = "PUBLIC";
	/**
	 * Stored in AL_CUSTOM_TYPE.CATEGORY for options-list types, and filtered on when deserialize
	 * reads custom types back.
	 */
	private static final String OPTIONS_LIST_CATEGORY = DatabaseColumnTypeEnum.OPTIONS_LIST.name();

	private final IDatabaseManager databaseManager;

	DatabaseOMProcessor(IDatabaseManager databaseManager) {
		this.databaseManager = databaseManager;
	}

	public IDatabaseManager getDatabaseManager() {
		return databaseManager;
	}

	/**
	 * The SQL identifier of a name of the model.
	 */
	public static String quoteName(String name) {
		// Upper-cases with Locale.ROOT so that no locale-specific case mapping applies, and
		// doubles embedded quotes: Order becomes "ORDER", and a"b becomes "A""B".
		return "\"" + name.toUpperCase(Locale.ROOT).replace("\"", "\"\"") + "\"";
	}

	/**
	 * The unquoted, upper-case form, bound as a value when comparing with names in metadata tables
	 * and in the AL_ tables.
	 */
	private static String dbName(String name) {
		return name.toUpperCase(Locale.ROOT);
	}

	private interface Work<T> {
		T run(Connection connection) throws SQLException;
	}

	/**
	 * Runs the work on the model's connection; the connection is not closed here.
	 */
	private <T> T call(OMModel model, Work<T> work) throws SQLException {
		return work.run(databaseManager.getConnection(model));
	}

	/**
	 * For the changes whose callers take no checked exception: an SQL failure is thrown as an
	 * unchecked one that holds it.
	 */
	private <T> T callUnchecked(OMModel model, Work<T> work) {
		try {
			return call(model, work);
		} catch (SQLException e) {
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Uses execute rather than executeUpdate so that the same helper serves DDL and DML;
	 * parameters bind to positions 1 and up.
	 */
	private static void execute(Connection connection, String sql, Object... parameters) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				statement.setObject(i + 1, parameters[i]);
			}
			statement.execute();
		}
	}

	/**
	 * Gives 0 when there is no row, and also when the value is SQL NULL, because JDBC getLong
	 * returns 0 for NULL.
	 */
	private static long queryLong(Connection connection, String sql, Object... parameters) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				statement.setObject(i + 1, parameters[i]);
			}
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() ? rs.getLong(1) : 0;
			}
		}
	}

	/**
	 * Casts the parent, so a column whose parent is not a table throws ClassCastException.
	 */
	private static OMAbstractDatabaseTable<?> tableOf(OMAbstractDatabaseColumn column) {
		return (OMAbstractDatabaseTable<?>) column.getParent();
	}

	// Tables ////////////////////////////////////////////////////////////////////////////////

	/**
	 * The column's definition in CREATE TABLE or ADD COLUMN; an auto-increment column is the
	 * table's identity and primary key. Unique values and foreign keys are added as constraints.
	 */
	private static String columnDefinition(OMDatabaseColumn column) {
		// Example: a NOT NULL DECIMAL(10,2) column price with default 0 gives "PRICE"
		// DECIMAL(10,2) DEFAULT 0 NOT NULL. An auto-increment column gets identity and primary key
		// instead, and its default and NOT NULL flag are not written.
		StringBuilder sql = new StringBuilder(quoteName(column.getName())).append(' ').append(column.getType().getSQLType());
		if (column.isAutoIncrement()) {
			sql.append(" GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY");
		} else {
			if (column.getDefaultValue() != null && !column.getDefaultValue().isEmpty()) {
				sql.append(" DEFAULT ").append(defaultLiteral(column));
			}
			if (column.isNotNull()) {
				sql.append(" NOT NULL");
			}
		}
		return sql.toString();
	}

	/**
	 * A default value as an SQL literal: numbers and truth values of numeric and boolean columns as
	 * they are, any other value in quotes.
	 */
	private static String defaultLiteral(OMDatabaseColumn column) {
		// Example: default "42" on an INTEGER column converts to a Number and is written as 42.
		// Text on a VARCHAR column, or a value that fails number parsing, goes through
		// DatabaseSQLBuilder.appendValue and is trimmed.
		String value = column.getDefaultValue();
		try {
			Object converted = DatabaseUtils.autoConvert(value, DatabaseUtils.getJDBCType(column.getType().getSQLType()));
			if (converted instanceof Number || converted instanceof Boolean) {
				return converted.toString();
			}
		} catch (NumberFormatException e) {
			// quoted below
		}
		return DatabaseSQLBuilder.appendValue(new StringBuilder(), value).toString().trim();
	}

	public void createTable(OMModel model, OMDatabaseTable table) {
		callUnchecked(model, c -> {
			List<String> definitions = new ArrayList<>();
			for (OMDatabaseColumn column : table.getColumns()) {
				definitions.add(columnDefinition(column));
			}
			// A CACHED table is declared as such when created; otherwise HSQLDB's default table
			// type applies.
			execute(c, "CREATE " + (table.isCached() ? "CACHED " : "") + "TABLE " + quoteName(table.getName()) + " (" + String.join(", ", definitions) + ")");
			// The table name is stored upper-cased, while the group name is stored exactly as the
			// model holds it, which is the form AL_GROUPS uses too.
			execute(c, "INSERT INTO AL_TABLES (TABLE_NAME, GROUP_NAME) VALUES (?, ?)", dbName(table.getName()),
					table.getGroup() == null ? null : table.getGroup().getName());
			for (OMDatabaseColumn column : table.getColumns()) {
				// Constraints are added after the table exists; a foreign key needs its target
				// table to exist already, which createElements arranges by ordering.
				addColumnConstraints(c, table, column);
			}
			return null;
		});
	}

	public void deleteTable(OMDatabaseTable table) {
		callUnchecked(table.getModel(), c -> {
			// CASCADE also drops what depends on the table, such as views over it and foreign keys
			// in other tables that point at it; restoreViews and restoreForeignKeys can add those
			// back.
			execute(c, "DROP TABLE " + quoteName(table.getName()) + " CASCADE");
			execute(c, "DELETE FROM AL_TABLES WHERE TABLE_NAME = ?", dbName(table.getName()));
			// Removes the table's custom-type rows, so they are not picked up again by a later
			// table of the same name.
			execute(c, "DELETE FROM AL_CUSTOM_TYPE WHERE TABLE_NAME = ?", dbName(table.getName()));
			return null;
		});
	}

	public void setTableName(OMDatabaseTable table, String name) {
		callUnchecked(table.getModel(), c -> {
			// The old name is read from table.getName(), so this must run while the model still
			// holds the old name; the AL_ rows are renamed after the table.
			execute(c, "ALTER TABLE " + quoteName(table.getName()) + " RENAME TO " + quoteName(name));
			execute(c, "UPDATE AL_TABLES SET TABLE_NAME = ? WHERE TABLE_NAME = ?", dbName(name), dbName(table.getName()));
			execute(c, "UPDATE AL_CUSTOM_TYPE SET TABLE_NAME = ? WHERE TABLE_NAME = ?", dbName(name), dbName(table.getName()));
			return null;
		});
	}

	/**
	 * The description of a table or view is kept by the model only.
	 */
	public void setTableDescription(OMAbstractDatabaseTable<?> table, String description) {
	}

	/**
	 * Records the group of a table (AL_TABLES); a view's group is kept by the model only.
	 */
	public void setTableGroup(OMAbstractDatabaseTable<?> table, OMDatabaseGroup group) {
		// Any other kind of table, such as a view, causes no database change.
		if (table instanceof OMDatabaseTable) {
			callUnchecked(table.getModel(), c -> {
				execute(c, "UPDATE AL_TABLES SET GROUP_NAME = ? WHERE TABLE_NAME = ?", group == null ? null : group.getName(), dbName(table.getName()));
				return null;
			});
		}
	}

	/**
	 * A cached table keeps its rows on disk, a memory table in memory.
	 */
	public void changeHSQLDBType(OMDatabaseTable table, Boolean cached) {
		callUnchecked(table.getModel(), c -> {
			// Null or false both mean MEMORY.
			execute(c, "SET TABLE " + quoteName(table.getName()) + " TYPE " + (Boolean.TRUE.equals(cached) ? "CACHED" : "MEMORY"));
			return null;
		});
	}

	// Views /////////////////////////////////////////////////////////////////////////////////

	public void createView(OMModel model, OMDatabaseView view) {
		callUnchecked(model, c -> {
			// The definition is recorded before the view is created; if CREATE VIEW fails, the
			// exception reaches the caller through callUnchecked.
			execute(c, "INSERT INTO AL_VIEWS (VIEW_NAME, VIEW_DEFINITION) VALUES (?, ?)", dbName(view.getName()), view.getDefinition());
			execute(c, "CREATE VIEW " + quoteName(view.getName()) + " AS " + view.getDefinition());
			return null;
		});
	}

	public void deleteView(OMDatabaseView view) {
		callUnchecked(view.getModel(), c -> {
			// AL_ rows are removed first; DROP runs only if the view exists, since a view with a
			// refused definition may be recorded without existing in the database.
			execute(c, "DELETE FROM AL_VIEWS WHERE VIEW_NAME = ?", dbName(view.getName()));
			execute(c, "DELETE FROM AL_SELECTED_LOG_OBJECTS WHERE NAME = ?", dbName(view.getName()));
			if (viewExists(c, view.getName())) {
				execute(c, "DROP VIEW " + quoteName(view.getName()) + " CASCADE");
			}
			return null;
		});
	}

	/**
	 * Counts the schema's views with the upper-case name; any count above zero means the view
	 * exists.
	 */
	private static boolean viewExists(Connection c, String name) throws SQLException {
		return queryLong(c, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?", SCHEMA, dbName(name)) > 0;
	}

	public void setViewName(OMDatabaseView view, String name) {
		callUnchecked(view.getModel(), c -> {
			// An existing view is dropped and created again under the new name from the model's
			// definition; a view that does not exist only has its AL_ records renamed.
			if (viewExists(c, view.getName())) {
				execute(c, "DROP VIEW " + quoteName(view.getName()));
				execute(c, "CREATE VIEW " + quoteName(name) + " AS " + view.getDefinition());
			}
			execute(c, "UPDATE AL_VIEWS SET VIEW_NAME = ? WHERE VIEW_NAME = ?", dbName(name), dbName(view.getName()));
			execute(c, "UPDATE AL_SELECTED_LOG_OBJECTS SET NAME = ? WHERE NAME = ?", dbName(name), dbName(view.getName()));
			return null;
		});
	}

	/**
	 * The new definition is kept even when the database refuses it; the view is then invalid.
	 */
	public void setViewDefinition(OMDatabaseView view, String definition) {
		callUnchecked(view.getModel(), c -> {
			// The record is updated first and the old view dropped, so a refused new definition
			// leaves no view; deserialize then marks the view invalid.
			execute(c, "UPDATE AL_VIEWS SET VIEW_DEFINITION = ? WHERE VIEW_NAME = ?", definition, dbName(view.getName()));
			if (viewExists(c, view.getName())) {
				execute(c, "DROP VIEW " + quoteName(view.getName()));
			}
			try {
				// A refusal is logged rather than thrown, so the caller's change to the definition
				// still goes through.
				execute(c, "CREATE VIEW " + quoteName(view.getName()) + " AS " + definition);
			} catch (SQLException e) {
				Logger.log(e);
			}
			return null;
		});
	}

	/**
	 * Selects the view for logging (AL_SELECTED_LOG_OBJECTS) or takes it out.
	 */
	public void manageLogViewList(OMDatabaseView view, Boolean selected) {
		callUnchecked(view.getModel(), c -> {
			// The row is always removed first, so selecting twice leaves one row, and null or
			// false leaves none.
			execute(c, "DELETE FROM AL_SELECTED_LOG_OBJECTS WHERE NAME = ?", dbName(view.getName()));
			if (Boolean.TRUE.equals(selected)) {
				execute(c, "INSERT INTO AL_SELECTED_LOG_OBJECTS (NAME, TYPE) VALUES (?, 'VIEW')", dbName(view.getName()));
			}
			return null;
		});
	}

	/**
	 * A view's query over the given tables: their columns (the internal al_id columns only when
	 * asked), a column named as one before it getting its table's name in front; each table is
	 * joined on a foreign key to a table before it, else crossed.
	 */
	public String createSQLViewDefinition(Collection<OMAbstractDatabaseTable<?>> tables, boolean withAlIdColumns) {
		// Example: tables A(id, name) and B(id, a_id with a foreign key to A.id), without al_id,
		// give SELECT "A"."ID", "A"."NAME", "B"."ID" AS "B_ID", "B"."A_ID" FROM "A" JOIN "B" ON
		// "B"."A_ID" = "A"."ID". Tables are taken in the collection's iteration order.
		List<String> columns = new ArrayList<>();
		Set<String> names = new HashSet<>();
		StringBuilder from = new StringBuilder();
		List<OMAbstractDatabaseTable<?>> joined = new ArrayList<>();
		for (OMAbstractDatabaseTable<?> table : tables) {
			for (OMAbstractDatabaseColumn column : table.getColumns()) {
				// al_id columns are left out unless withAlIdColumns is set.
				if (!withAlIdColumns && DatabaseUtils.isAlIdColumn(column)) {
					continue;
				}
				String name = column.getName().toLowerCase(Locale.ROOT);
				// The first use of a lower-cased column name keeps it; a later use is prefixed
				// with its table name and an underscore.
				String alias = names.add(name) ? name : table.getName().toLowerCase(Locale.ROOT) + "_" + name;
				names.add(alias);
				columns.add(quoteName(table.getName()) + "." + quoteName(column.getName()) + (alias.equals(name) ? "" : " AS " + quoteName(alias)));
			}
			// The first table opens the FROM clause; each later table is joined to the tables
			// already in it.
			if (joined.isEmpty()) {
				from.append(quoteName(table.getName()));
			} else {
				String on = joinCondition(joined, table);
				from.append(on == null ? " CROSS JOIN " + quoteName(table.getName()) : " JOIN " + quoteName(table.getName()) + " ON " + on);
			}
			joined.add(table);
		}
		return "SELECT " + String.join(", ", columns) + " FROM " + from;
	}

	/**
	 * Tries each earlier table in turn, first a key from the new table to it and then a key from
	 * it to the new table; the first match wins. Table names are compared without regard to case,
	 * and null means no key links them.
	 */
	private static String joinCondition(List<OMAbstractDatabaseTable<?>> joined, OMAbstractDatabaseTable<?> table) {
		for (OMAbstractDatabaseTable<?> other : joined) {
			for (Pair<OMAbstractDatabaseTable<?>, OMAbstractDatabaseTable<?>> pair : List.of(new Pair<OMAbstractDatabaseTable<?>, OMAbstractDatabaseTable<?>>(table, other),
					new Pair<OMAbstractDatabaseTable<?>, OMAbstractDatabaseTable<?>>(other, table))) {
				for (OMAbstractDatabaseColumn column : pair.getValue0().getColumns()) {
					IReference<?> fk = column.getForeignKey();
					if (fk != null && pair.getValue1().getName().equalsIgnoreCase(DatabaseUtils.getTableName(column.getForeignKey()))) {
						return quoteName(pair.getValue0().getName()) + "." + quoteName(column.getName()) + " = " + quoteName(pair.getValue1().getName()) + "."
								+ quoteName(DatabaseUtils.getColumnName(column.getForeignKey()));
					}
				}
			}
		}
		return null;
	}

	// Groups ////////////////////////////////////////////////////////////////////////////////

	public void createGroup(OMModel model, OMDatabaseGroup group) {
		callUnchecked(model, c -> {
			// Stored under the name exactly as the model holds it, the same form createTable and
			// setTableGroup store.
			execute(c, "INSERT INTO AL_GROUPS (GROUP_NAME) VALUES (?)", group.getName());
			return null;
		});
	}

	/**
	 * The group's tables stay, out of any group.
	 */
	public void deleteGroup(OMDatabaseGroup group) {
		callUnchecked(group.getModel(), c -> {
			// Tables are moved out of the group before the group row is deleted, so no AL_TABLES
			// row keeps the old group name.
			execute(c, "UPDATE AL_TABLES SET GROUP_NAME = NULL WHERE GROUP_NAME = ?", group.getName());
			execute(c, "DELETE FROM AL_GROUPS WHERE GROUP_NAME = ?", group.getName());
			return null;
		});
	}

	public void setGroupName(OMDatabaseGroup group, String name) {
		callUnchecked(group.getModel(), c -> {
			// Both the group row and every table reference to it are renamed, keeping AL_TABLES
			// pointing at a name that exists.
			execute(c, "UPDATE AL_GROUPS SET GROUP_NAME = ? WHERE GROUP_NAME = ?", name, group.getName());
			execute(c, "UPDATE AL_TABLES SET GROUP_NAME = ? WHERE GROUP_NAME = ?", name, group.getName());
			return null;
		});
	}

	/**
	 * The description of a group is kept by the model only.
	 */
	public void setGroupDescription(OMDatabaseGroup group, String description) {
	}

	// Columns ///////////////////////////////////////////////////////////////////////////////

	public void createColumn(OMDatabaseTable table, OMDatabaseColumn column) {
		// Uses the column's current place in the model's list, or the end when the column is not
		// in the list yet.
		createColumn(table, column, table.getColumns().contains(column) ? table.getColumns().indexOf(column) : table.getColumns().size());
	}

	/**
	 * Adds the column before the column now at the index (at the end past the last one).
	 */
	public void createColumn(OMDatabaseTable table, OMDatabaseColumn column, int index) {
		callUnchecked(table.getModel(), c -> {
			addColumn(c, table, column, index);
			return null;
		});
	}

	private void addColumn(Connection c, OMDatabaseTable table, OMDatabaseColumn column, int index) throws SQLException {
		// Names come from metadata in the database's column order, in the converted form used for
		// names read back.
		List<String> current = columnNames(c, table.getName());
		// BEFORE is used only for an index inside the list whose column has a different name: with
		// [al_id, code, name] and index 1, price is added before "CODE"; an index out of range, or
		// one pointing at the same name, appends.
		String before = index >= 0 && index < current.size() && !current.get(index).equalsIgnoreCase(column.getName())
				? " BEFORE " + quoteName(current.get(index)) : "";
		execute(c, "ALTER TABLE " + quoteName(table.getName()) + " ADD COLUMN " + columnDefinition(column) + before);
		// Constraints need the column to exist, so they come after ADD COLUMN.
		addColumnConstraints(c, table, column);
	}

	/**
	 * Unique values, index, foreign key and custom type of a column, after the column exists.
	 */
	private void addColumnConstraints(Connection c, OMAbstractDatabaseTable<?> table, OMDatabaseColumn column) throws SQLException {
		// An auto-increment column is already the primary key, so no separate UNIQUE constraint is
		// added for it.
		if (column.isUnique() && !column.isAutoIncrement()) {
			setUnique(c, table, column.getName(), true);
		}
		if (column.isIndex()) {
			setIndexed(c, table, column.getName(), true);
		}
		if (column.getForeignKey() != null) {
			addForeignKey(c, table.getName(), column.getName(), DatabaseUtils.getTableName(column.getForeignKey()), DatabaseUtils.getColumnName(column.getForeignKey()));
		}
		// Always called: it clears any old custom-type row and writes a new one only for an
		// options list.
		writeCustomType(c, table.getName(), column.getName(), column.getType());
	}

	private static List<String> columnNames(Connection c, String table) throws SQLException {
		List<String> names = new ArrayList<>();
		// The table name is upper-cased to match metadata; the column names come back converted.
		try (ResultSet rs = c.getMetaData().getColumns(null, SCHEMA, dbName(table), null)) {
			while (rs.next()) {
				names.add(DatabaseUtils.getDBElementNameFromConnection(rs.getString("COLUMN_NAME")));
			}
		}
		return names;
	}

	public void deleteColumn(OMDatabaseTable table, OMDatabaseColumn column) {
		callUnchecked(table.getModel(), c -> {
			// CASCADE also drops constraints and views that depend on the column; the column's
			// custom-type row goes too.
			execute(c, "ALTER TABLE " + quoteName(table.getName()) + " DROP COLUMN " + quoteName(column.getName()) + " CASCADE");
			execute(c, "DELETE FROM AL_CUSTOM_TYPE WHERE TABLE_NAME = ? AND COLUMN_NAME = ?", dbName(table.getName()), dbName(column.getName()));
			return null;
		});
	}

	public void setColumnName(OMDatabaseColumn column, String name) {
		OMAbstractDatabaseTable<?> table = tableOf(column);
		callUnchecked(column.getModel(), c -> {
			execute(c, "ALTER TABLE " + quoteName(table.getName()) + " ALTER COLUMN " + quoteName(column.getName()) + " RENAME TO " + quoteName(name));
			// AL_CUSTOM_TYPE rows are keyed by table and column name, so a rename has to carry
			// them along.
			execute(c, "UPDATE AL_CUSTOM_TYPE SET COLUMN_NAME = ? WHERE TABLE_NAME = ? AND COLUMN_NAME = ?", dbName(name), dbName(table.getName()),
					dbName(column.getName()));
			return null;
		});
	}

	/**
	 * Changes the SQL type; a custom type (options list) is recorded in AL_CUSTOM_TYPE.
	 */
	public void setColumnType(OMDatabaseColumn column, IDatabaseColumnType type) {
		OMAbstractDatabaseTable<?> table = tableOf(column);
		callUnchecked(column.getModel(), c -> {
			// The database converts existing values here; canCastValues can be used to test the
			// new type first.
			execute(c, "ALTER TABLE " + quoteName(table.getName()) + " ALTER COLUMN " + quoteName(column.getName()) + " SET DATA TYPE " + type.getSQLType());
			writeCustomType(c, table.getName(), column.getName(), type);
			return null;
		});
	}

	private static void writeCustomType(Connection c, String table, String column, IDatabaseColumnType type) throws SQLException {
		execute(c, "DELETE FROM AL_CUSTOM_TYPE WHERE TABLE_NAME = ? AND COLUMN_NAME = ?", dbName(table), dbName(column));
		// Only an options list with a reference gets a row; what is stored is the element name of
		// the referenced list.
		if (type instanceof DatabaseColumnTypeOptionsList optionsList && optionsList.getOptionListRef() != null) {
			execute(c, "INSERT INTO AL_CUSTOM_TYPE (TABLE_NAME, COLUMN_NAME, CATEGORY, REFERENCE) VALUES (?, ?, ?, ?)", dbName(table), dbName(column),
					OPTIONS_LIST_CATEGORY, optionsList.getOptionListRef().getElementName());
		}
	}

	/**
	 * Points the column's custom type at the options list of the given name.
	 */
	public void setCustomTypeName(OMDatabaseColumn column, String name) throws SQLException {
		// Unlike most changes, this one lets the checked SQLException reach the caller. A column
		// without a custom-type row is left unchanged.
		call(column.getModel(), c -> {
			execute(c, "UPDATE AL_CUSTOM_TYPE SET REFERENCE = ? WHERE TABLE_NAME = ? AND COLUMN_NAME = ?", name, dbName(tableOf(column).getName()),
					dbName(column.getName()));
			return null;
		});
	}

	public void setColumnNotNull(OMDatabaseColumn column, boolean notNull) {
		callUnchecked(column.getModel(), c -> {
			// SET NULL removes the NOT NULL constraint.
			execute(c, "ALTER TABLE " + quoteName(tableOf(column).getName()) + " ALTER COLUMN " + quoteName(column.getName()) + (notNull ? " SET NOT NULL" : " SET NULL"));
			return null;
		});
	}

	public void setColumnDefaultValue(OMDatabaseColumn column, String defaultValue) {
		callUnchecked(column.getModel(), c -> {
			String alter = "ALTER TABLE " + quoteName(tableOf(column).getName()) + " ALTER COLUMN " + quoteName(column.getName());
			// A null or empty value removes the default.
			if (defaultValue == null || defaultValue.isEmpty()) {
				execute(c, alter + " DROP DEFAULT");
			} else {
				// The new value is set on the column only for as long as defaultLiteral needs it
				// to read the value with the column's type; the finally block restores the old
				// value even when the ALTER fails, so this call leaves the model unchanged.
				String old = column.getDefaultValue();
				column.setDefaultValue(defaultValue);
				try {
					execute(c, alter + " SET DEFAULT " + defaultLiteral(column));
				} finally {
					column.setDefaultValue(old);
				}
			}
			return null;
		});
	}

	public void setColumnUnique(OMDatabaseColumn column, boolean unique) {
		callUnchecked(column.getModel(), c -> {
			setUnique(c, tableOf(column), column.getName(), unique);
			return null;
		});
	}

	private static void setUnique(Connection c, OMAbstractDatabaseTable<?> table, String column, boolean unique) throws SQLException {
		if (unique) {
			// The database names the new constraint; removal therefore looks constraints up by
			// column instead of by name.
			execute(c, "ALTER TABLE " + quoteName(table.getName()) + " ADD UNIQUE (" + quoteName(column) + ")");
		} else {
			for (String constraint : constraintsOn(c, table.getName(), column, "UNIQUE")) {
				execute(c, "ALTER TABLE " + quoteName(table.getName()) + " DROP CONSTRAINT \"" + constraint + "\"");
			}
		}
	}

	/**
	 * The names of the constraints of a type (UNIQUE, FOREIGN KEY, PRIMARY KEY) that hold the
	 * column alone.
	 */
	private static List<String> constraintsOn(Connection c, String table, String column, String type) throws SQLException {
		List<String> names = new ArrayList<>();
		// Groups the key-column rows per constraint; HAVING COUNT(*) = 1 keeps single-column
		// constraints, and MAX(COLUMN_NAME) is that one column. UNIQUE(A, B) has two rows and is
		// never returned.
		String sql = "SELECT TC.CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS TC"
				+ " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE K ON K.CONSTRAINT_SCHEMA = TC.CONSTRAINT_SCHEMA AND K.CONSTRAINT_NAME = TC.CONSTRAINT_NAME"
				+ " WHERE TC.TABLE_SCHEMA = ? AND TC.TABLE_NAME = ? AND TC.CONSTRAINT_TYPE = ? GROUP BY TC.CONSTRAINT_NAME"
				+ " HAVING COUNT(*) = 1 AND MAX(K.COLUMN_NAME) = ?";
		try (PreparedStatement statement = c.prepareStatement(sql)) {
			statement.setString(1, SCHEMA);
			statement.setString(2, dbName(table));
			statement.setString(3, type);
			statement.setString(4, dbName(column));
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					names.add(rs.getString(1));
				}
			}
		}
		return names;
	}

	public void setColumnIndexed(OMDatabaseColumn column, boolean indexed) {
		callUnchecked(column.getModel(), c -> {
			setIndexed(c, tableOf(column), column.getName(), indexed);
			return null;
		});
	}

	private static void setIndexed(Connection c, OMAbstractDatabaseTable<?> table, String column, boolean indexed) throws SQLException {
		if (indexed) {
			// Example: table orders and column code give the index name "IDX_ORDERS_CODE".
			execute(c, "CREATE INDEX " + quoteName("IDX_" + table.getName() + "_" + column) + " ON " + quoteName(table.getName()) + " (" + quoteName(column) + ")");
		} else {
			// Every non-system index on the column is dropped; index info reports upper-case
			// column names, so the key is dbName(column).
			for (String index : userIndexes(c, table.getName()).getOrDefault(dbName(column), List.of())) {
				execute(c, "DROP INDEX \"" + index + "\"");
			}
		}
	}

	/**
	 * The indexes that were created on the table's columns by name (HSQLDB's own indexes of keys
	 * and constraints are named SYS_...), by column.
	 */
	private static Map<String, List<String>> userIndexes(Connection c, String table) throws SQLException {
		Map<String, List<String>> indexes = new HashMap<>();
		try (ResultSet rs = c.getMetaData().getIndexInfo(null, SCHEMA, dbName(table), false, false)) {
			while (rs.next()) {
				String name = rs.getString("INDEX_NAME");
				// Keeps named, non-unique indexes not starting with SYS_, so unique constraints
				// and key indexes are never dropped as plain indexes.
				if (rs.getBoolean("NON_UNIQUE") && name != null && !name.startsWith("SYS_")) {
					indexes.computeIfAbsent(rs.getString("COLUMN_NAME"), k -> new ArrayList<>()).add(name);
				}
			}
		}
		return indexes;
	}

	public void setColumnForeignKey(OMDatabaseColumn column, IReference<OMDatabaseColumn> foreignKey) {
		OMAbstractDatabaseTable<?> table = tableOf(column);
		callUnchecked(column.getModel(), c -> {
			// Existing single-column foreign keys on the column are dropped first; a null
			// reference leaves the column with none.
			for (String constraint : constraintsOn(c, table.getName(), column.getName(), "FOREIGN KEY")) {
				execute(c, "ALTER TABLE " + quoteName(table.getName()) + " DROP CONSTRAINT \"" + constraint + "\"");
			}
			if (foreignKey != null) {
				addForeignKey(c, table.getName(), column.getName(), DatabaseUtils.getTableName(foreignKey), DatabaseUtils.getColumnName(foreignKey));
			}
			return null;
		});
	}

	private static void addForeignKey(Connection c, String table, String column, String foreignTable, String foreignColumn) throws SQLException {
		// named by the database: HSQLDB keeps the name of a key dropped with its table in use
		execute(c, "ALTER TABLE " + quoteName(table) + " ADD FOREIGN KEY (" + quoteName(column) + ") REFERENCES "
				+ quoteName(foreignTable) + " (" + quoteName(foreignColumn) + ")");
	}

	/**
	 * Moves the column to the index: HSQLDB adds a column before another but moves none, so the
	 * column is added anew there, its values copied and the old one dropped.
	 */
	public void changeColumnsSequence(OMDatabaseColumn column, int newIndex) {
		// Casts the parent, so only a real table is accepted here.
		OMDatabaseTable table = (OMDatabaseTable) tableOf(column);
		callUnchecked(column.getModel(), c -> {
			// Renaming the column to a temporary name first frees its name for the new column.
			String temporary = column.getName() + "_moved";
			String tableId = quoteName(table.getName());
			execute(c, "ALTER TABLE " + tableId + " ALTER COLUMN " + quoteName(column.getName()) + " RENAME TO " + quoteName(temporary));
			// The temporary column is removed from the list, so newIndex counts among the other
			// columns; names are matched in the lower-case form in which they come back.
			List<String> current = columnNames(c, table.getName());
			current.remove(temporary.toLowerCase(Locale.ROOT));
			// Example: [a, b, c] and moving c to 0: the list is [a, b], so c is added BEFORE "A".
			// An index past the end appends.
			String before = newIndex < current.size() ? " BEFORE " + quoteName(current.get(newIndex)) : "";
			// Added with its type only; default, NOT NULL, identity and constraints are set after
			// the values are copied, so they apply to the filled column.
			execute(c, "ALTER TABLE " + tableId + " ADD COLUMN " + quoteName(column.getName()) + " " + column.getType().getSQLType() + before);
			execute(c, "UPDATE " + tableId + " SET " + quoteName(column.getName()) + " = " + quoteName(temporary));
			// CASCADE drops constraints and dependent objects of the temporary column along with
			// it.
			execute(c, "ALTER TABLE " + tableId + " DROP COLUMN " + quoteName(temporary) + " CASCADE");
			if (column.isAutoIncrement()) {
				// numbering goes on after the highest value copied
				long next = queryLong(c, "SELECT MAX(" + quoteName(column.getName()) + ") + 1 FROM " + tableId);
				execute(c, "ALTER TABLE " + tableId + " ALTER COLUMN " + quoteName(column.getName()) + " " + column.getType().getSQLType()
						+ " GENERATED BY DEFAULT AS IDENTITY (START WITH " + next + ")");
				// The primary key went with the old column, so it is declared again.
				execute(c, "ALTER TABLE " + tableId + " ADD PRIMARY KEY (" + quoteName(column.getName()) + ")");
			}
			if (column.getDefaultValue() != null && !column.getDefaultValue().isEmpty()) {
				execute(c, "ALTER TABLE " + tableId + " ALTER COLUMN " + quoteName(column.getName()) + " SET DEFAULT " + defaultLiteral(column));
			}
			if (column.isNotNull()) {
				execute(c, "ALTER TABLE " + tableId + " ALTER COLUMN " + quoteName(column.getName()) + " SET NOT NULL");
			}
			// Unique values, index, foreign key and custom type are written again for the new
			// column.
			addColumnConstraints(c, table, column);
			return null;
		});
	}

	public boolean isPrimaryKey(OMDatabaseColumn column) {
		return callUnchecked(column.getModel(), c -> {
			// Primary key column names from metadata are compared with the model name without
			// regard to case.
			try (ResultSet rs = c.getMetaData().getPrimaryKeys(null, SCHEMA, dbName(tableOf(column).getName()))) {
				while (rs.next()) {
					if (rs.getString("COLUMN_NAME").equalsIgnoreCase(column.getName())) {
						return true;
					}
				}
			}
			return false;
		});
	}

	/**
	 * The name of the column that a constraint (named in an error of the database) holds, or null.
	 */
	public String findColumnNameByConstraintName(OMAbstractDatabaseTable<?> table, String constraintName) throws SQLException {
		// The constraint name is bound exactly as given, not upper-cased; the first matching
		// column, or null, is returned.
		return call(table.getModel(), c -> {
			try (PreparedStatement statement = c.prepareStatement(
					"SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND CONSTRAINT_NAME = ?")) {
				statement.setString(1, SCHEMA);
				statement.setString(2, dbName(table.getName()));
				statement.setString(3, constraintName);
				try (ResultSet rs = statement.executeQuery()) {
					return rs.next() ? rs.getString(1) : null;
				}
			}
		});
	}

	// Values of a column ////////////////////////////////////////////////////////////////////

	public long getNotNullValuesCount(OMDatabaseColumn column) {
		// COUNT of a column counts only its non-NULL values.
		return callUnchecked(column.getModel(), c -> queryLong(c, "SELECT COUNT(" + quoteName(column.getName()) + ") FROM " + quoteName(tableOf(column).getName())));
	}

	public long getNullValuesCount(OMDatabaseColumn column) {
		return callUnchecked(column.getModel(),
				c -> queryLong(c, "SELECT COUNT(*) FROM " + quoteName(tableOf(column).getName()) + " WHERE " + quoteName(column.getName()) + " IS NULL"));
	}

	public boolean containNonUniqueValues(OMDatabaseColumn column) {
		String name = quoteName(column.getName());
		// Non-NULL count minus distinct count: values 1, 1, 2, NULL give 3 − 2 = 1, so the column
		// has duplicates.
		return callUnchecked(column.getModel(),
				c -> queryLong(c, "SELECT COUNT(" + name + ") - COUNT(DISTINCT " + name + ") FROM " + quoteName(tableOf(column).getName())) > 0);
	}

	/**
	 * Whether every value of the column converts to the type.
	 */
	public boolean canCastValues(OMDatabaseColumn column, IDatabaseColumnType type) {
		return callUnchecked(column.getModel(), c -> {
			try {
				// The cast runs over every row. Any SQLException, whether from a failed conversion
				// or otherwise, gives false, and the values are never changed.
				queryLong(c, "SELECT COUNT(CAST(" + quoteName(column.getName()) + " AS " + type.getSQLType() + ")) FROM " + quoteName(tableOf(column).getName()));
				return true;
			} catch (SQLException e) {
				return false;
			}
		});
	}

	/**
	 * Sets the value in the rows whose columns (first of each pair) hold the values (second); in
	 * all rows without conditions.
	 */
	@SafeVarargs
	public final void updateColumnValues(OMDatabaseColumn column, Object value, Pair<String, Object>... conditions) {
		// Column names are quoted into the text and values are bound: condition ("status", "new")
		// gives UPDATE "T" SET "C" = ? WHERE "STATUS" = ? with [value, "new"].
		StringBuilder sql = new StringBuilder("UPDATE ").append(quoteName(tableOf(column).getName())).append(" SET ").append(quoteName(column.getName())).append(" = ?");
		Object[] parameters = new Object[conditions.length + 1];
		parameters[0] = value;
		for (int i = 0; i < conditions.length; i++) {
			sql.append(i == 0 ? " WHERE " : " AND ").append(quoteName(conditions[i].getValue0())).append(" = ?");
			parameters[i + 1] = conditions[i].getValue1();
		}
		callUnchecked(column.getModel(), c -> {
			execute(c, sql.toString(), parameters);
			return null;
		});
	}

	// References between elements ///////////////////////////////////////////////////////////

	private static Set<String> namesOf(Collection<?> elements) {
		// Groups expand to their tables' and views' names; elements of other kinds are ignored;
		// all names are lower-cased.
		Set<String> names = new HashSet<>();
		for (Object element : elements) {
			if (element instanceof OMDatabaseGroup group) {
				group.getTables().forEach(t -> names.add(t.getName().toLowerCase(Locale.ROOT)));
				group.getViews().forEach(v -> names.add(v.getName().toLowerCase(Locale.ROOT)));
			} else if (element instanceof OMAbstractDatabaseTable<?> table) {
				names.add(table.getName().toLowerCase(Locale.ROOT));
			}
		}
		return names;
	}

	/**
	 * The foreign keys of other tables that point at the given tables (groups stand for their
	 * tables): (table, column) of each key to the (table, column) it points at.
	 */
	public Map<Pair<String, String>, Pair<String, String>> getIncomingForeignKeyReferences(OMModel model, Set<? extends IDatabaseElement> elements) {
		Set<String> names = namesOf(elements);
		// A key counts when its target table is named in the set, and is skipped when its own
		// table is in the set, so only keys from tables outside the set are returned.
		return incomingForeignKeys(model, (table, column) -> names.contains(table.toLowerCase(Locale.ROOT)),
				table -> names.contains(table.toLowerCase(Locale.ROOT)));
	}

	public Map<Pair<String, String>, Pair<String, String>> getIncomingForeignKeyReferences(OMDatabaseTable table) {
		return getIncomingForeignKeyReferences(table.getModel(), Set.of(table));
	}

	/**
	 * The foreign keys that point at the column, its own table's included.
	 */
	public Map<Pair<String, String>, Pair<String, String>> getIncomingForeignKeyReferences(OMDatabaseColumn column) {
		String table = tableOf(column).getName();
		// No source is excluded, so a key from the column's own table that points at it counts
		// too.
		return incomingForeignKeys(column.getModel(), (t, c) -> t.equalsIgnoreCase(table) && c.equalsIgnoreCase(column.getName()), t -> false);
	}

	private static Map<Pair<String, String>, Pair<String, String>> incomingForeignKeys(OMModel model, BiPredicate<String, String> target,
			Predicate<String> excludedSource) {
		Map<Pair<String, String>, Pair<String, String>> keys = new LinkedHashMap<>();
		// Keys are read from the model's tables, not the database's; LinkedHashMap keeps them in
		// the order they were found.
		for (OMDatabaseTable table : model.getDatabase().getAllTables()) {
			for (OMDatabaseColumn column : table.getColumns()) {
				IReference<OMDatabaseColumn> fk = column.getForeignKey();
				if (fk != null && !excludedSource.test(table.getName()) && target.test(DatabaseUtils.getTableName(fk), DatabaseUtils.getColumnName(fk))) {
					keys.put(new Pair<>(table.getName(), column.getName()), new Pair<>(DatabaseUtils.getTableName(fk), DatabaseUtils.getColumnName(fk)));
				}
			}
		}
		return keys;
	}

	/**
	 * The views that use the given tables or views (groups stand for their tables and views), by
	 * name, with their definitions.
	 */
	public Map<String, String> getIncomingViewReferences(OMModel model, Set<? extends IDatabaseElement> elements) throws SQLException {
		Set<String> names = namesOf(elements);
		// The checked variant: an SQLException reaches the caller.
		return call(model, c -> viewsUsing(c, model, names, null));
	}

	public Map<String, String> getIncomingViewReferences(OMDatabaseTable table) {
		return callUnchecked(table.getModel(), c -> viewsUsing(c, table.getModel(), Set.of(table.getName().toLowerCase(Locale.ROOT)), null));
	}

	public Map<String, String> getIncomingViewReferences(OMDatabaseColumn column) {
		OMModel model = column.getModel();
		return callUnchecked(model, c -> viewsUsing(c, model, Set.of(tableOf(column).getName().toLowerCase(Locale.ROOT)), column.getName()));
	}

	/**
	 * The views (not among the tables themselves) that use one of the tables, or only the given
	 * column of them.
	 */
	private static Map<String, String> viewsUsing(Connection c, OMModel model, Set<String> tables, String column) throws SQLException {
		Map<String, String> views = new LinkedHashMap<>();
		// Without a column, any use of a table counts; with one, only views that use that column
		// name.
		String sql = column == null
				? "SELECT VIEW_NAME, TABLE_NAME FROM INFORMATION_SCHEMA.VIEW_TABLE_USAGE WHERE VIEW_SCHEMA = ?"
				: "SELECT VIEW_NAME, TABLE_NAME FROM INFORMATION_SCHEMA.VIEW_COLUMN_USAGE WHERE VIEW_SCHEMA = ? AND COLUMN_NAME = ?";
		try (PreparedStatement statement = c.prepareStatement(sql)) {
			statement.setString(1, SCHEMA);
			if (column != null) {
				statement.setString(2, dbName(column));
			}
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					String view = DatabaseUtils.getDBElementNameFromConnection(rs.getString(1));
					// Both names are converted before comparing; views that are themselves in the
					// set, such as views being deleted along, are not reported.
					if (tables.contains(DatabaseUtils.getDBElementNameFromConnection(rs.getString(2))) && !tables.contains(view)) {
						// The definition comes from AL_VIEWS and is null when the view has none
						// recorded.
						views.put(view, viewDefinition(c, view));
					}
				}
			}
		}
		return views;
	}

	private static String viewDefinition(Connection c, String view) throws SQLException {
		try (PreparedStatement statement = c.prepareStatement("SELECT VIEW_DEFINITION FROM AL_VIEWS WHERE VIEW_NAME = ?")) {
			statement.setString(1, dbName(view));
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/**
	 * Adds again the foreign keys whose tables and columns exist.
	 */
	public void restoreForeignKeys(OMModel model, Map<Pair<String, String>, Pair<String, String>> foreignKeys) {
		callUnchecked(model, c -> {
			for (Map.Entry<Pair<String, String>, Pair<String, String>> key : foreignKeys.entrySet()) {
				Pair<String, String> from = key.getKey();
				Pair<String, String> to = key.getValue();
				// A key is added only when both columns exist and the source column has no
				// single-column foreign key yet, so a repeated call adds no duplicate. Names are
				// compared lower-cased, as columnNames returns them.
				if (columnNames(c, from.getValue0()).contains(from.getValue1().toLowerCase(Locale.ROOT))
						&& columnNames(c, to.getValue0()).contains(to.getValue1().toLowerCase(Locale.ROOT))
						&& constraintsOn(c, from.getValue0(), from.getValue1(), "FOREIGN KEY").isEmpty()) {
					addForeignKey(c, from.getValue0(), from.getValue1(), to.getValue0(), to.getValue1());
				}
			}
			return null;
		});
	}

	/**
	 * Creates again, from their definitions in AL_VIEWS, the named views that the database no
	 * longer has; a definition the database refuses leaves its view out.
	 */
	public void restoreViews(OMModel model, Set<String> views) {
		callUnchecked(model, c -> {
			for (String view : views) {
				String definition = viewDefinition(c, view);
				// Views without a recorded definition, or that exist already, are skipped. A
				// refused definition is logged and the loop goes on to the next view.
				if (definition != null && !viewExists(c, view)) {
					try {
						execute(c, "CREATE VIEW " + quoteName(view) + " AS " + definition);
					} catch (SQLException e) {
						Logger.log(e);
					}
				}
			}
			return null;
		});
	}

	// Several elements //////////////////////////////////////////////////////////////////////

	/**
	 * Deletes views first, then tables, then groups.
	 */
	public void deleteElements(Collection<? extends IDatabaseElement> elements) throws SQLException {
		// Each view goes through deleteView, which removes its AL_ records and drops it if it
		// still exists; tables follow, and groups come last.
		try {
			for (IDatabaseElement element : elements) {
				if (element instanceof OMDatabaseView view) {
					deleteView(view);
				}
			}
			for (IDatabaseElement element : elements) {
				if (element instanceof OMDatabaseTable table) {
					deleteTable(table);
				}
			}
			for (IDatabaseElement element : elements) {
				if (element instanceof OMDatabaseGroup group) {
					deleteGroup(group);
				}
			}
		} catch (IllegalStateException e) {
			// The IllegalStateException from callUnchecked is unwrapped to its SQLException; any
			// other cause is rethrown unchanged.
			throw sqlCause(e);
		}
	}

	/**
	 * Creates groups first, then tables (a table after the tables its foreign keys point at), then
	 * views.
	 */
	public void createElements(OMModel model, Collection<? extends IDatabaseElement> elements) throws SQLException {
		try {
			for (IDatabaseElement element : elements) {
				if (element instanceof OMDatabaseGroup group) {
					createGroup(model, group);
				}
			}
			List<OMDatabaseTable> tables = new ArrayList<>();
			for (IDatabaseElement element : elements) {
				if (element instanceof OMDatabaseTable table) {
					tables.add(table);
				}
			}
			Set<String> created = new HashSet<>();
			// Takes the first table whose referenced tables are already created, are itself, or
			// are not in this batch: [orders → customers, customers] creates customers first. When
			// no table qualifies, the first remaining one is taken.
			while (!tables.isEmpty()) {
				OMDatabaseTable next = tables.stream().filter(t -> referencedTables(t).stream()
						.allMatch(r -> created.contains(r) || r.equalsIgnoreCase(t.getName()) || tables.stream().noneMatch(o -> o.getName().equalsIgnoreCase(r))))
						.findFirst().orElse(tables.get(0));
				createTable(model, next);
				created.add(next.getName().toLowerCase(Locale.ROOT));
				tables.remove(next);
			}
			for (IDatabaseElement element : elements) {
				if (element instanceof OMDatabaseView view) {
					createView(model, view);
				}
			}
		} catch (IllegalStateException e) {
			throw sqlCause(e);
		}
	}

	private static Set<String> referencedTables(OMDatabaseTable table) {
		// Lower-cased, so the loop above compares them with created names and batch names without
		// regard to case.
		Set<String> names = new HashSet<>();
		for (OMDatabaseColumn column : table.getColumns()) {
			if (column.getForeignKey() != null) {
				names.add(DatabaseUtils.getTableName(column.getForeignKey()).toLowerCase(Locale.ROOT));
			}
		}
		return names;
	}

	private static SQLException sqlCause(IllegalStateException e) {
		// Returns the SQLException cause; for any other cause, the original IllegalStateException
		// is thrown from here.
		if (e.getCause() instanceof SQLException sql) {
			return sql;
		}
		throw e;
	}

	// From the database to the object model //////////////////////////////////////////////////

	/**
	 * Applies a change that a database command made to the element's property to the element:
	 * "Child added" and "Child removed" add or remove the value as a child,
	 * "DATABASE_COLUMNS_SEQUENCE" moves a column to the index, any other name sets the property.
	 */
	@SuppressWarnings("unchecked")
	public <T extends OMAbstractModelElement & IDatabaseElement> void syncDatabaseToOMAssumingChangeEvent(T element, String propertyName, Object value)
			throws SQLException {
		switch (propertyName) {
		case "Child added":
			// The contains check keeps an element that is already there from being added twice.
			if (!((IContainer) element).getChildren().contains(value)) {
				((IContainer) element).addModelElement((OMAbstractModelElement) value);
			}
			break;
		case "Child removed":
			((IContainer) element).removeModelElement((OMAbstractModelElement) value);
			break;
		case "DATABASE_COLUMNS_SEQUENCE":
			OMDatabaseTable table = (OMDatabaseTable) element.getParent();
			List<OMDatabaseColumn> columns = new ArrayList<>(table.getColumns());
			columns.remove(element);
			// Math.min clamps the index to the list without the element: for 3 columns and index
			// 5, the list holds 2, so the column goes at 2, the end.
			columns.add(Math.min((Integer) value, columns.size()), (OMDatabaseColumn) element);
			table.setColumns(columns);
			break;
		default:
			// The property name is passed to ModelUtilities as it stands.
			ModelUtilities.setPropertyValue(element, propertyName, value);
		}
	}

	/**
	 * Brings the internal tables of an existing database up to date and reads it into the model;
	 * a failure is logged.
	 */
	public void reloadFromExistingDB(OMModel model) {
		try {
			// The internal tables are brought up to date before they are read.
			DatabaseInitializer.updateALContent(databaseManager.getConnection(model));
			syncDatabaseToOM(model);
		} catch (SQLException e) {
			Logger.log(e);
		}
	}

	public void syncDatabaseToOM(OMModel model) throws SQLException {
		deserialize(model, model.getDatabase());
	}

	/**
	 * Reads the groups, tables (columns, keys, flags, custom types, cache type) and views of the
	 * model's database into the database element: an element of the same name is updated, a new
	 * one is added and one the database no longer has is removed. A view recorded in AL_VIEWS that
	 * the database does not have is kept as invalid.
	 */
	public void deserialize(OMModel model, OMMireMexDatabase database) throws SQLException {
		call(model, c -> {
			// Groups are read first so that tables can be linked to them below.
			Map<String, OMDatabaseGroup> groups = readGroups(c, database);
			Map<String, String> tableGroups = readPairs(c, "SELECT TABLE_NAME, GROUP_NAME FROM AL_TABLES");
			Map<String, String> viewDefinitions = readPairs(c, "SELECT VIEW_NAME, VIEW_DEFINITION FROM AL_VIEWS");
			// The internal AL_ tables are kept out of both the table list and the view list.
			Set<String> internal = new HashSet<>(List.of(DatabaseALInternalTables.getAllNames()));
			Set<String> logTables = new HashSet<>();
			for (DatabaseLogTableType type : DatabaseLogTableType.values()) {
				// Log names are upper-cased to compare with the names metadata reports.
				logTables.add(dbName(type.getName()));
			}
			Set<String> logViews = new HashSet<>();
			for (DatabaseLogViews type : DatabaseLogViews.values()) {
				logViews.add(dbName(type.getName()));
			}
			DatabaseMetaData meta = c.getMetaData();
			List<String> tableNames = new ArrayList<>();
			List<String> viewNames = new ArrayList<>();
			// Raw metadata names are kept here; they are upper-case and serve as keys into the AL_
			// maps.
			try (ResultSet rs = meta.getTables(null, SCHEMA, null, new String[] { "TABLE", "VIEW" })) {
				while (rs.next()) {
					String name = rs.getString("TABLE_NAME");
					if (!internal.contains(name)) {
						("VIEW".equals(rs.getString("TABLE_TYPE")) ? viewNames : tableNames).add(name);
					}
				}
			}
			// Keys take the form TABLE.COLUMN in upper case, such as ORDERS.STATUS, which is how
			// writeCustomType stores the two names.
			Map<String, String> customTypes = readPairs(c, "SELECT TABLE_NAME || '.' || COLUMN_NAME, REFERENCE FROM AL_CUSTOM_TYPE WHERE CATEGORY = '"
					+ OPTIONS_LIST_CATEGORY + "'");
			List<OMDatabaseTable> tables = new ArrayList<>();
			for (String name : tableNames) {
				// An existing table of the same name, case aside, is reused, so its model identity
				// and other properties survive.
				OMDatabaseTable table = find(database.getAllTables(), name);
				if (table == null) {
					table = OM8.newAME(OMDatabaseTable.class, database);
					table.setName(DatabaseUtils.getDBElementNameFromConnection(name));
					// A log table goes into the log tables list with its parent set, instead of
					// being added as an ordinary child.
					if (logTables.contains(name)) {
						// the tables of the model's log are written by the running model
						database.getLogTables().add(table);
						table.setParent(database);
						table.setLog(true);
					} else {
						database.addModelElement(table);
					}
				}
				// A table with no AL_TABLES row or no group looks up null and gets no group, since
				// HashMap accepts a null key.
				table.setGroup(groups.get(tableGroups.get(name)));
				// HSQLDB reports the storage type in SYSTEM_TABLES; anything other than CACHED
				// makes the table uncached.
				table.setCached("CACHED".equals(readString(c, "SELECT HSQLDB_TYPE FROM INFORMATION_SCHEMA.SYSTEM_TABLES WHERE TABLE_SCHEM = ? AND TABLE_NAME = ?", SCHEMA, name)));
				tables.add(table);
			}
			// columns after all tables exist, so that foreign keys find the columns they point at
			for (OMDatabaseTable table : tables) {
				readTableColumns(c, model, table, customTypes);
			}
			// The list is copied because elements are removed from the database while looping.
			for (OMDatabaseTable table : new ArrayList<>(database.getAllTables())) {
				if (!tables.contains(table)) {
					database.removeModelElement(table);
				}
			}
			// The union keeps views that are recorded in AL_VIEWS but are missing from the
			// database.
			Set<String> allViews = new HashSet<>(viewNames);
			allViews.addAll(viewDefinitions.keySet());
			List<OMDatabaseView> views = new ArrayList<>();
			for (String name : allViews) {
				OMDatabaseView view = find(database.getViews(), name);
				if (view == null) {
					// Log views are looked up too, so an existing log view is reused rather than
					// created again.
					view = find(database.getLogViews(), name);
				}
				if (view == null) {
					view = OM8.newAME(OMDatabaseView.class, database);
					view.setName(DatabaseUtils.getDBElementNameFromConnection(name));
					if (logViews.contains(name)) {
						database.getLogViews().add(view);
						view.setParent(database);
						view.setLog(true);
					} else {
						database.addModelElement(view);
					}
				}
				// A view missing from AL_VIEWS keeps whatever definition the model already holds.
				if (viewDefinitions.get(name) != null) {
					view.setDefinition(viewDefinitions.get(name));
				}
				// A view is invalid exactly when the database does not have it.
				view.setInvalid(!viewNames.contains(name));
				// A view the database does not have yields no metadata rows, so its column list
				// ends up empty.
				readViewColumns(c, view, name);
				views.add(view);
			}
			List<OMDatabaseView> allOMViews = new ArrayList<>(database.getViews());
			allOMViews.addAll(database.getLogViews());
			for (OMDatabaseView view : allOMViews) {
				if (!views.contains(view)) {
					database.removeModelElement(view);
				}
			}
			return null;
		});
	}

	/**
	 * Returns the first element whose name matches without regard to case, or null.
	 */
	private static <T extends OMAbstractModelElement> T find(Collection<T> elements, String name) {
		for (T element : elements) {
			if (element.getName().equalsIgnoreCase(name)) {
				return element;
			}
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	private static Map<String, OMDatabaseGroup> readGroups(Connection c, OMMireMexDatabase database) throws SQLException {
		Map<String, OMDatabaseGroup> groups = new HashMap<>();
		List<OMDatabaseGroup> kept = new ArrayList<>();
		// GROUP_NAME is selected twice only to fit readPairs; its key set gives each name once, in
		// the order read.
		for (String name : readPairs(c, "SELECT GROUP_NAME, GROUP_NAME FROM AL_GROUPS").keySet()) {
			OMDatabaseGroup group = find(database.getGroups(), name);
			if (group == null) {
				group = OM8.newAME(OMDatabaseGroup.class, database);
				group.setName(name);
			}
			groups.put(name, group);
			kept.add(group);
		}
		// Replaces the group list, so groups missing from AL_GROUPS leave the model.
		database.setGroups(kept);
		return groups;
	}

	/**
	 * A repeated key keeps the last value read, while keeping its first position.
	 */
	private static Map<String, String> readPairs(Connection c, String sql) throws SQLException {
		Map<String, String> pairs = new LinkedHashMap<>();
		try (Statement statement = c.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			while (rs.next()) {
				pairs.put(rs.getString(1), rs.getString(2));
			}
		}
		return pairs;
	}

	private static String readString(Connection c, String sql, String... parameters) throws SQLException {
		try (PreparedStatement statement = c.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				statement.setString(i + 1, parameters[i]);
			}
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	private static IDatabaseColumnType readType(ResultSet rs) throws SQLException {
		String sqlType = DatabaseUtils.createSQLType(rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"));
		// When createSQLType cannot express the type, the database's TYPE_NAME is used instead.
		return new DatabaseColumnTypeSQL(sqlType == null ? rs.getString("TYPE_NAME") : sqlType);
	}

	private void readTableColumns(Connection c, OMModel model, OMDatabaseTable table, Map<String, String> customTypes) throws SQLException {
		String name = dbName(table.getName());
		DatabaseMetaData meta = c.getMetaData();
		Set<String> unique = new HashSet<>();
		// The same single-column rule as in DatabaseDataAccessor: only a unique index on exactly
		// one column marks that column as unique.
		try (ResultSet rs = meta.getIndexInfo(null, SCHEMA, name, true, false)) {
			Map<String, List<String>> columnsByIndex = new HashMap<>();
			while (rs.next()) {
				columnsByIndex.computeIfAbsent(rs.getString("INDEX_NAME"), k -> new ArrayList<>()).add(rs.getString("COLUMN_NAME"));
			}
			columnsByIndex.values().stream().filter(l -> l.size() == 1).forEach(l -> unique.add(l.get(0)));
		}
		Map<String, List<String>> indexes = userIndexes(c, table.getName());
		Map<String, Pair<String, String>> foreignKeys = new HashMap<>();
		try (ResultSet rs = meta.getImportedKeys(null, SCHEMA, name)) {
			while (rs.next()) {
				// Keyed by the raw, upper-case foreign-key column name.
				foreignKeys.put(rs.getString("FKCOLUMN_NAME"), Pair.with(rs.getString("PKTABLE_NAME"), rs.getString("PKCOLUMN_NAME")));
			}
		}
		List<OMDatabaseColumn> columns = new ArrayList<>();
		try (ResultSet rs = meta.getColumns(null, SCHEMA, name, null)) {
			while (rs.next()) {
				String columnName = rs.getString("COLUMN_NAME");
				OMDatabaseColumn column = find(table.getColumns(), columnName);
				if (column == null) {
					column = OM8.newAME(OMDatabaseColumn.class, table);
					column.setName(DatabaseUtils.getDBElementNameFromConnection(columnName));
				}
				// The raw table and column names form the same TABLE.COLUMN key as customTypes.
				String optionsList = customTypes.get(name + "." + columnName);
				IDatabaseColumnType type = optionsList != null ? optionsListType(model, optionsList) : readType(rs);
				// The type is replaced only when its SQL text or kind differs, so an equal
				// existing type object is kept.
				if (column.getType() == null || !type.getSQLType().equals(column.getType().getSQLType()) || type.getType() != column.getType().getType()) {
					column.setType(type);
				}
				// Only columnNoNulls counts as NOT NULL; nullable-unknown counts as nullable.
				column.setNotNull(rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls);
				column.setAutoIncrement("YES".equals(rs.getString("IS_AUTOINCREMENT")));
				column.setDefaultValue(unquote(rs.getString("COLUMN_DEF")));
				column.setUnique(unique.contains(columnName));
				column.setIndex(indexes.containsKey(columnName));
				columns.add(column);
			}
		}
		// Columns the database no longer has are dropped from the table by replacing the whole
		// list.
		table.setColumns(columns);
		for (OMDatabaseColumn column : columns) {
			column.setParent(table);
			// foreignKeys uses upper-case keys, so the model name goes through dbName.
			Pair<String, String> key = foreignKeys.get(dbName(column.getName()));
			IReference<OMDatabaseColumn> current = column.getForeignKey();
			if (key == null) {
				if (current != null) {
					column.setForeignKey(null);
				}
			} else if (current == null || !key.getValue0().equalsIgnoreCase(DatabaseUtils.getTableName(current))
					|| !key.getValue1().equalsIgnoreCase(DatabaseUtils.getColumnName(current))) {
				// Targets are looked up among the model database's tables; if the table or column
				// is not found, the existing reference is left as it is.
				OMDatabaseTable target = find(model.getDatabase().getAllTables(), key.getValue0());
				OMDatabaseColumn targetColumn = target == null ? null : find(target.getColumns(), key.getValue1());
				if (targetColumn != null) {
					column.setForeignKey((IReference<OMDatabaseColumn>) (IReference<?>) OM8.newReference(targetColumn));
				}
			}
		}
	}

	/**
	 * A default as HSQLDB reports it, 'text' with its quotes, becomes the text.
	 */
	private static String unquote(String value) {
		// Example: 'It''s' becomes It's; values without surrounding quotes, such as numbers or
		// functions, pass through unchanged.
		if (value != null && value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
			return value.substring(1, value.length() - 1).replace("''", "'");
		}
		return value;
	}

	private static IDatabaseColumnType optionsListType(OMModel model, String optionsListName) {
		DatabaseColumnTypeOptionsList type = new DatabaseColumnTypeOptionsList();
		// Names must match exactly; with no match the reference stays unset, and with several
		// matches the last one wins.
		for (OMOptionsList list : model.getOptionsLists()) {
			if (list.getName().equals(optionsListName)) {
				type.setOptionListRef(OM8.newReference(list));
			}
		}
		return type;
	}

	private static void readViewColumns(Connection c, OMDatabaseView view, String name) throws SQLException {
		List<OMDatabaseViewColumn> columns = new ArrayList<>();
		try (ResultSet rs = c.getMetaData().getColumns(null, SCHEMA, name, null)) {
			while (rs.next()) {
				String columnName = rs.getString("COLUMN_NAME");
				OMDatabaseViewColumn column = find(view.getColumns(), columnName);
				if (column == null) {
					column = OM8.newAME(OMDatabaseViewColumn.class, view);
					column.setName(DatabaseUtils.getDBElementNameFromConnection(columnName));
				}
				// The type of a view column is always set anew from metadata.
				column.setType(readType(rs));
				columns.add(column);
			}
		}
		view.setColumns(columns);
		// Parents are set after the list is in place, as for table columns.
		columns.forEach(column -> column.setParent(view));
	}
}
