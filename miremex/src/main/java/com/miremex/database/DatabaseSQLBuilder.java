package com.miremex.database;

import com.miremex.engine.database.DatabaseSQLBuilderBasic;

import com.miremex.database.editor.SelectWhere;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.views.database.editor.data.SQLTableStructure;
import com.miremex.views.database.editor.filter.FilterData;
import com.miremex.views.database.editor.filter.FilterTypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.javatuples.Pair;

/**
 * The statements of the model database (HSQLDB) that the IDE sends: the internal AL_ tables that
 * record the tables, views, groups, custom column types and log objects of the model, the
 * database version, and the shutdown and backup commands. The runtime reads the same tables
 * through {@link DatabaseSQLBuilderBasic}.
 */
public class DatabaseSQLBuilder extends DatabaseSQLBuilderBasic {

	/**
	 * Version of the internal tables that this builder creates, stored in AL_CONFIGURATION.
	 */
	public static final String AL_VERSION = "1";

	private static final String NAME_TYPE = "VARCHAR(256)";

	private static String createTable(String table, String... columnDefinitions) {
		return "CREATE TABLE IF NOT EXISTS " + table + " (" + String.join(", ", columnDefinitions) + ")";
	}

	public static String buildCreateALConfigurationsTable() {
		return createTable("AL_CONFIGURATION", "PROPERTY " + NAME_TYPE + " PRIMARY KEY", "VALUE LONGVARCHAR");
	}

	public static String buildCreateALGroupsTable() {
		return createTable("AL_GROUPS", "GROUP_NAME " + NAME_TYPE + " PRIMARY KEY");
	}

	public static String buildCreateALTablesTable() {
		return createTable("AL_TABLES", "TABLE_NAME " + NAME_TYPE + " PRIMARY KEY", "GROUP_NAME " + NAME_TYPE);
	}

	public static String buildCreateALCustomTypeTable() {
		return createTable("AL_CUSTOM_TYPE", "TABLE_NAME " + NAME_TYPE, "COLUMN_NAME " + NAME_TYPE,
				"CATEGORY " + NAME_TYPE, "REFERENCE LONGVARCHAR", "PRIMARY KEY (TABLE_NAME, COLUMN_NAME)");
	}

	public static String buildCreateALViewsTable() {
		return createTable("AL_VIEWS",
				"VIEW_NAME " + NAME_TYPE + " PRIMARY KEY",
				"VIEW_DEFINITION LONGVARCHAR");
	}

	public static String buildCreateALSelectedLogViewsTable() {
		return createTable("AL_SELECTED_LOG_OBJECTS",
				"NAME " + NAME_TYPE + " PRIMARY KEY",
				"TYPE " + NAME_TYPE);
	}

	public static String buildALDbObjectsTable() {
		return createTable("AL_DB_OBJECTS",
				"NAME " + NAME_TYPE + " PRIMARY KEY",
				"TYPE " + NAME_TYPE,
				"USAGE " + NAME_TYPE);
	}

	public static String buildCreateALVersionProperty() {
		return insertInto("AL_CONFIGURATION", new String[] { "PROPERTY", "VALUE" }, ValuesAre.INLINED_IN_QUOTES,
				"VERSION", AL_VERSION);
	}

	/**
	 * Selects the log view of the given name for logging.
	 */
	public static String buildInsertLogView(String viewName) {
		return insertInto("AL_SELECTED_LOG_OBJECTS",
				new String[] { "NAME", "TYPE" },
				ValuesAre.INLINED_IN_QUOTES, viewName, "VIEW");
	}

	/**
	 * Names of the base tables of a schema, the current schema when it is null.
	 */
	public static String buildGetAllTableNames(String schema) {
		StringBuilder sql = new StringBuilder(
				"SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE = 'BASE TABLE' AND TABLE_SCHEMA = ");
		if (schema == null) {
			return sql.append("CURRENT_SCHEMA").toString();
		}
		return appendValue(sql, schema).toString();
	}

	public static String buildGetAllALTableNames() {
		return buildSelectFrom(new String[] { "TABLE_NAME" }, "AL_TABLES");
	}

	public static String buildGetAllALViewNames(boolean distinct) {
		return (distinct ? "SELECT DISTINCT " : "SELECT ") + "VIEW_NAME FROM AL_VIEWS";
	}

	/**
	 * Deletes the rows whose column (the first of the pair) holds the value (the second).
	 */
	public static String buildDeleteFromTable(String table, Pair<String, String> condition) {
		return buildDeleteFromTable(table, new String[] { condition.getValue0(), condition.getValue1() });
	}

	/**
	 * Closes the database; a compacting shutdown also rewrites its files to their smallest size.
	 */
	public static String buildShutdownQuery(boolean compact) {
		return compact ? "SHUTDOWN COMPACT" : "SHUTDOWN";
	}

	/**
	 * Writes a backup of the running database into the given folder, with other writes held
	 * until it is done.
	 */
	public static String buildBackupQuery(String path) {
		return appendValue(new StringBuilder("BACKUP DATABASE TO "), path).append("BLOCKING").toString();
	}

	/**
	 * The where conditions of the table editor's column filters, one per filtered column: the
	 * shown values are converted to the column's type; a filter that hides all values selects no
	 * row, one that shows all gives no condition.
	 */
	public static SelectWhere[] createWhereConditions(SQLTableStructure structure, Map<Integer, FilterData> filterDatas) {
		List<SelectWhere> conditions = new ArrayList<>();
		for (Map.Entry<Integer, FilterData> entry : filterDatas.entrySet()) {
			FilterTypeEnum type = entry.getValue().getType();
			if (type == FilterTypeEnum.ALL) {
				continue;
			}
			int column = entry.getKey();
			List<Object> values = new ArrayList<>();
			if (type != FilterTypeEnum.NONE) {
				for (String value : entry.getValue().getValues()) {
					values.add(DatabaseUtils.autoConvert(value, structure.getColumnType(column)));
				}
			}
			conditions.add(new SelectWhere(structure.getColumnName(column), type == FilterTypeEnum.ALL_EXCEPT_SPECIFIED, values));
		}
		return conditions.toArray(new SelectWhere[0]);
	}

}
