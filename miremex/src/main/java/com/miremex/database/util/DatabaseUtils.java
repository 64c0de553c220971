package com.miremex.database.util;

import com.miremex.engine.database.DatabaseDescriptor;
import com.miremex.engine.database.DatabaseDescriptorFactory;
import com.miremex.engine.database.DatabaseType;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeOptionsList;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.util.Severity;
import com.miremex.util.Status;
import com.miremex.objectmodel.elements.database.IDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.miremex.objectmodel.support.indication.IndicatorsUtils;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * Naming, type and connection helpers of the model database (HSQLDB) and of its import and
 * export.
 */
public class DatabaseUtils {

	/**
	 * The properties file of the model database, relative to the model folder; it exists once the
	 * database has been created.
	 */
	public static final String DATABASE_PROPERTIES_FILE = "database" + File.separatorChar + "db.properties";

	/**
	 * Name of the internal auto-increment key column that every imported table gets.
	 */
	private static final String AL_ID_COLUMN = "al_id";

	private DatabaseUtils() {
	}

	/**
	 * The SQL type definition of the model database for a {@link Types} code, e.g.
	 * VARCHAR(50) for VARCHAR with precision 50 or DECIMAL(10,2). Text without a precision becomes
	 * LONGVARCHAR. Returns null for types the model database does not store (arrays, structures,
	 * references ...).
	 */
	public static String createSQLType(int jdbcType, int precision, int scale) {
		switch (jdbcType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return "BOOLEAN";
		case Types.TINYINT:
			return "TINYINT";
		case Types.SMALLINT:
			return "SMALLINT";
		case Types.INTEGER:
			return "INTEGER";
		case Types.BIGINT:
			return "BIGINT";
		case Types.REAL:
			return "REAL";
		case Types.FLOAT:
		case Types.DOUBLE:
			return "DOUBLE";
		case Types.DECIMAL:
		case Types.NUMERIC:
			return precision > 0 ? "DECIMAL(" + precision + "," + scale + ")" : "DECIMAL";
		case Types.CHAR:
		case Types.NCHAR:
		case Types.VARCHAR:
		case Types.NVARCHAR:
			return precision > 0 ? "VARCHAR(" + precision + ")" : "LONGVARCHAR";
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return "LONGVARCHAR";
		case Types.DATE:
			return "DATE";
		case Types.TIME:
		case Types.TIME_WITH_TIMEZONE:
			return "TIME";
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return "TIMESTAMP";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return "LONGVARBINARY";
		default:
			return null;
		}
	}

	/**
	 * The JDBC type of an SQL type definition such as "VARCHAR(50)" or "DECIMAL(10,2)"; OTHER
	 * when the name is not one of {@link DatabaseJDBCType}.
	 */
	public static DatabaseJDBCType getJDBCType(String sqlType) {
		String name = sqlType.trim();
		int bracket = name.indexOf('(');
		if (bracket >= 0) {
			name = name.substring(0, bracket).trim();
		}
		try {
			return DatabaseJDBCType.valueOf(name.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			return DatabaseJDBCType.OTHER;
		}
	}

	/**
	 * A model database name for a table of an external source, e.g. "PUBLIC"."Order Lines"
	 * becomes public_order_lines. See {@link #getValidColumnName(String)}.
	 */
	public static String getValidInternalTableName(String name) {
		return getValidColumnName(name);
	}

	/**
	 * A model database name for a column name of an external source: characters other than
	 * letters, digits and '_' are dropped at both ends and each run of them inside becomes one
	 * '_'; the result is in lower case and starts with a letter, else "x" is put in front.
	 * E.g. "Unit Price ($)" gives unit_price, "2nd" gives x2nd.
	 */
	public static String getValidColumnName(String name) {
		String s = name == null ? "" : name.replaceAll("^[^\\p{L}\\p{Nd}_]+|[^\\p{L}\\p{Nd}_]+$", "");
		s = s.replaceAll("[^\\p{L}\\p{Nd}_]+", "_");
		if (s.isEmpty() || !Character.isLetter(s.charAt(0))) {
			// unquoted SQL names start with a letter
			s = "x" + s;
		}
		return getDBElementNameFromConnection(s);
	}

	/**
	 * The column name under which a model name in camel case is looked for in the model database:
	 * words are separated by '_', e.g. arrivalRate gives arrival_rate and maxQueueSize gives
	 * max_queue_size.
	 */
	public static String getValidUnderscoredDBIdentifier(String name) {
		return getValidColumnName(name.replaceAll("(?<=[\\p{Ll}\\p{Nd}])(?=\\p{Lu})", "_"));
	}

	/**
	 * The model's name of a table or column as the database reports it: HSQLDB stores unquoted
	 * names in upper case, the model names them in lower case.
	 */
	public static String getDBElementNameFromConnection(String name) {
		return name.toLowerCase(Locale.ROOT);
	}

	/**
	 * Runs the action with auto-commit off and commits; on any failure rolls back and rethrows.
	 * The connection's auto-commit setting is restored afterwards.
	 */
	public static void executeInTransaction(Connection connection, Consumer<Connection> action) throws SQLException {
		boolean autoCommit = connection.getAutoCommit();
		connection.setAutoCommit(false);
		try {
			action.accept(connection);
			connection.commit();
		} catch (RuntimeException | Error | SQLException e) {
			connection.rollback();
			throw e;
		} finally {
			connection.setAutoCommit(autoCommit);
		}
	}

	/**
	 * Whether the column is the internal key column al_id (in any case).
	 */
	public static boolean isAlIdColumn(IDatabaseColumn column) {
		return AL_ID_COLUMN.equalsIgnoreCase(column.getName());
	}

	/**
	 * Whether the column is the internal auto-increment key al_id that the model database adds to
	 * imported tables; it is left out when tables are exported.
	 */
	public static boolean isInternalAutoIncrementColumn(IDatabaseColumn column) {
		return isAlIdColumn(column) && column instanceof DatabaseColumn databaseColumn && databaseColumn.isAutoIncrement();
	}

	/**
	 * The name of the table that holds the column a foreign key points at; a column is referred
	 * to as an item of its table.
	 */
	public static String getTableName(IReference<? extends IDatabaseColumn> foreignKey) {
		return ((OMItemReference<?>) foreignKey).getClassName();
	}

	/**
	 * The name of the column a foreign key points at.
	 */
	public static String getColumnName(IReference<? extends IDatabaseColumn> foreignKey) {
		return foreignKey.getElementName();
	}

	/**
	 * The descriptor to connect to the database that a Database element of the model describes:
	 * an Excel or Access file, a server of a known type, or any other JDBC source by its driver
	 * and URL. Null for a file that is neither Excel nor Access.
	 */
	public static DatabaseDescriptor createDatabaseDescriptor(OMDatabase db) {
		switch (db.getDatabaseType()) {
		case EXCEL_ACCESS:
			return DatabaseDescriptorFactory.createFileDescriptor(db.getFileName(), db.getLogin(), db.getPassword());
		case MS_SQL_SERVER:
			return DatabaseDescriptorFactory.createDbDescriptor(DatabaseType.MSSQL, db.getHost(), db.getDatabaseName(), db.getLogin(), db.getPassword());
		case POSTGRESQL:
			return DatabaseDescriptorFactory.createDbDescriptor(DatabaseType.POSTGRESQL, db.getHost(), db.getDatabaseName(), db.getLogin(), db.getPassword());
		case ORACLE:
			return DatabaseDescriptorFactory.createDbDescriptor(DatabaseType.ORACLE, db.getHost(), db.getDatabaseName(), db.getLogin(), db.getPassword());
		case MARIADB:
			return DatabaseDescriptorFactory.createDbDescriptor(DatabaseType.MARIADB, db.getHost(), db.getDatabaseName(), db.getLogin(), db.getPassword());
		default:
			return DatabaseDescriptorFactory.createCustomDescriptor(db.getJdbcDriverClassName(), db.getConnectionURL(), db.getLogin(), db.getPassword());
		}
	}

	/**
	 * The value converted to the Java class that the column type holds: numbers are narrowed or
	 * widened, text is parsed ("12" into 12 for INTEGER, "true" into true for BOOLEAN), anything
	 * else is kept. Null stays null.
	 *
	 * @throws NumberFormatException for text that is no number of a numeric type
	 */
	public static Object autoConvert(Object value, DatabaseJDBCType type) {
		if (value == null || type == null) {
			return value;
		}
		switch (type) {
		case BOOLEAN:
			return value instanceof Boolean ? value : Boolean.valueOf(value.toString().trim());
		case TINYINT:
			return value instanceof Number ? ((Number) value).byteValue() : Byte.valueOf(value.toString().trim());
		case SMALLINT:
			return value instanceof Number ? ((Number) value).shortValue() : Short.valueOf(value.toString().trim());
		case INTEGER:
			return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
		case BIGINT:
			return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
		case REAL:
			return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(value.toString().trim());
		case DOUBLE:
			return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
		case DECIMAL:
			return value instanceof BigDecimal ? value : new BigDecimal(value.toString().trim());
		case VARCHAR:
		case LONGVARCHAR:
			return value.toString();
		default:
			return value;
		}
	}

	/**
	 * Whether the model database is marked as not answering; connections are refused until the
	 * mark is cleared.
	 */
	public static boolean hasConnectionTimedOutIndicator(OMMireMexDatabase database) {
		return !IndicatorsUtils.findIndicators(database, IndicatorReasonEnum.CONNECTION_TIMED_OUT, false).isEmpty();
	}

	/**
	 * Whether the model database is marked as having a broken script file.
	 */
	public static boolean hasErrorInDatabaseScriptIndicator(OMMireMexDatabase database) {
		return !IndicatorsUtils.findIndicators(database, IndicatorReasonEnum.ERROR_IN_DATABASE_SCRIPT_FILE, false).isEmpty();
	}

	/**
	 * The internal key column al_id that a new table of the model database starts with: an
	 * auto-increment INTEGER with unique values.
	 */
	public static OMDatabaseColumn createLeadUniqueAutoincColumn(OMDatabaseTable table) {
		OMDatabaseColumn column = OM8.newAME(OMDatabaseColumn.class, table);
		column.setName(AL_ID_COLUMN);
		column.setType(new DatabaseColumnTypeSQL(DatabaseJDBCType.INTEGER.getDefaultSQLTypeDefinition()));
		column.setAutoIncrement(true);
		column.setUnique(true);
		return column;
	}

	/**
	 * The Java type a parameter takes the column's values in: the name of the options list of an
	 * options-list column, else the type of the column's JDBC type (String for text).
	 */
	public static String getSuggestedTypeForNewParameter(OMAbstractDatabaseColumn column) {
		if (column.getType() instanceof DatabaseColumnTypeOptionsList optionsList && optionsList.getOptionListRef() != null) {
			return optionsList.getOptionListRef().getElementName();
		}
		DatabaseJDBCType jdbcType = getJDBCType(column.getType().getSQLType());
		switch (jdbcType) {
		case VARCHAR:
			return String.class.getSimpleName();
		case REAL:
			return double.class.getSimpleName();
		default:
			for (DatabaseJavaType type : DatabaseJavaType.values()) {
				if (type.getDatabaseJDBCType() == jdbcType) {
					return type.getJavaType().getSimpleName();
				}
			}
			return Object.class.getSimpleName();
		}
	}

	/**
	 * Whether the parameter's type is the one a parameter takes the column's values in.
	 */
	public static boolean hasSameType(OMParameter parameter, OMAbstractDatabaseColumn column, OMModel model) {
		return getSuggestedTypeForNewParameter(column).equals(parameter.getType());
	}

	/**
	 * The parameters of the agent type whose values a column of the model database can give: of a
	 * simple type (a number, truth value, text or date) or of an options list of the model.
	 */
	public static List<OMParameter> getParametersFromAOC(OMActiveObjectClass activeObjectClass) {
		List<String> types = new ArrayList<>(List.of("boolean", "byte", "short", "int", "long", "double", "float", "String", "Date"));
		OMModel model = activeObjectClass.getModel();
		if (model != null) {
			for (OMOptionsList optionsList : model.getOptionsLists()) {
				types.add(optionsList.getName());
			}
		}
		List<OMParameter> parameters = new ArrayList<>();
		for (OMParameter parameter : activeObjectClass.getParameters()) {
			if (types.contains(parameter.getType())) {
				parameters.add(parameter);
			}
		}
		return parameters;
	}

	/**
	 * Whether the tables can be exported: none is chosen for export, or the Excel file to export
	 * them to is set.
	 */
	public static boolean isExportAllowed(OMModel model) {
		OMMireMexDatabase database = model.getDatabase();
		return database.getExportedTablesReferences().isEmpty() || database.getExportExcelResource() != null;
	}

	/**
	 * Whether the model writes its log into its log tables: its database logging is on.
	 */
	public static boolean isLogTableUsed(OMAbstractDatabaseTable<?> table) {
		return table.getModel().getDatabase().isLogging();
	}

	public static boolean isLoggingOff(OMMireMexDatabase database) {
		return !database.isLogging();
	}

	/**
	 * The columns of the column's table that hold unique values.
	 */
	public static List<OMDatabaseColumn> getUniqueKeyColumns(OMDatabaseColumn column) {
		List<OMDatabaseColumn> unique = new ArrayList<>();
		if (column.getParent() instanceof OMDatabaseTable table) {
			for (OMDatabaseColumn c : table.getColumns()) {
				if (c.isUnique()) {
					unique.add(c);
				}
			}
		}
		return unique;
	}

	/**
	 * Checks the name of a table, view, group or column of the model database: an SQL name (a
	 * letter, then letters, digits and '_'), none of the internal AL_ tables' names, and, if asked,
	 * not the name of another element of the same kind in the parent (case aside; tables and views
	 * share names).
	 */
	public static Status validateDatabaseElement(Class<?> elementClass, String name, OMAbstractModelElement element, IReadContainer parent,
			boolean validateForDuplicates) {
		if (name == null || !name.matches("\\p{L}[\\p{L}\\p{Nd}_]*")) {
			return new Status(Severity.ERROR, "A database name starts with a letter and holds only letters, digits and '_'");
		}
		for (String internal : com.miremex.database.DatabaseALInternalTables.getAllNames()) {
			if (internal.equalsIgnoreCase(name)) {
				return new Status(Severity.ERROR, "The name " + internal + " is used by the database itself");
			}
		}
		if (validateForDuplicates && parent != null) {
			boolean tableLike = OMAbstractDatabaseTable.class.isAssignableFrom(elementClass);
			for (OMAbstractModelElement other : parent.getChildren()) {
				boolean sameKind = tableLike ? other instanceof OMAbstractDatabaseTable : elementClass.isInstance(other);
				if (other != element && sameKind && name.equalsIgnoreCase(other.getName())) {
					return new Status(Severity.ERROR, "The name " + name + " is already used");
				}
			}
		}
		return Status.OK;
	}

}
