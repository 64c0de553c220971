package com.miremex.engine.connectivity;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.database.DatabaseDescriptor;
import com.miremex.engine.internal.MessageKeys;
import com.miremex.engine.internal.OwnerRestorable;
import com.miremex.engine.internal.SnapshotMessages;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.sql.StatementRegistry;
import com.miremex.engine.presentation.DatabaseConstants;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The Database connectivity class implements access to the databases.
 */
public final class Database extends ConnectivityBase  implements OwnerRestorable, DatabaseConstants {
	/**
	 * The serial version UID of the class.
	 */
	private static final long serialVersionUID = 7583074421627736420L;
	/**
	 * Name of existing database drivers for .mdb files on Microsoft Windows platform.
	 */
	private static final String ACCESS_DRIVER_MDB = "Microsoft Access Driver (*.mdb)";
	/**
	 * Name of existing database drivers for .mdb and .accdb files on Microsoft Windows platform.
	 */
	private static final String ACCESS_DRIVER_MDB_ACCDB = "Microsoft Access Driver (*.mdb, *.accdb)";
	/**
	 * Name of existing database drivers for .xls files on Microsoft Windows platform.
	 */
	private static final String EXCEL_DRIVER_XLS = "Microsoft Excel Driver (*.xls)";
	/**
	 * Name of existing database drivers for .xls, .xlsx and .xlsm files on Microsoft Windows platform.
	 */
	private static final String EXCEL_DRIVER_XLSX_XLSM = "Microsoft Excel Driver (*.xls, *.xlsx, *.xlsm)";

	/**
	 * The mapping of database extensions to corresponding driver names.
	 */
	private static final String[][] DRIVER_EXTENSIONS = new String[][] {
		{ ".mdb", ACCESS_DRIVER_MDB },
		{ ".accdb", ACCESS_DRIVER_MDB_ACCDB },
		{ ".xls", EXCEL_DRIVER_XLS },
		{ ".xlsx", EXCEL_DRIVER_XLSX_XLSM },
		{ ".xlsm", EXCEL_DRIVER_XLSX_XLSM },
	};

	/**
	 * Transient; after deserialization the owner is set again through restoreOwner.
	 */
	transient Presentable owner;
	protected final String driverClass;
	protected String url;
	protected final Properties properties;
	
	/**
	 * The database connection.
	 */
	private transient Connection connection = null;
	private transient Object connectionLock = new Object();
	/**
	 * Accessors of the database.
	 */
	private final List<DatabaseAccessor> accessors = new ArrayList<>();
	
	/** Lazily initialized in toString() */
	private transient String cachedDescription = null;
	
	private final StatementRegistry statementRegistry = new StatementRegistry();

	private Database(Presentable owner, String name, String driver, String url, Properties properties) {
		super(name);
		if (owner == null) throw new IllegalArgumentException(MessageKeys.OWNER_IS_NULL);
		this.owner = owner;
		
		// The URL is checked before the driver is loaded, so an empty URL is reported even when
		// the driver is also missing.
		if (url == null || url.length() == 0) throw new IllegalArgumentException(MessageKeys.URL_IS_EMPTY);
		
		try {
			// Loading the driver class up front makes a missing driver fail here, reporting the
			// connection name and driver, rather than at the first connect.
			Class.forName(driver);
		}
		catch (ClassNotFoundException e) {
			throw new RuntimeException(SharedUtils.formatSafe(MessageKeys.DRIVER_NOT_FOUND, name, driver));
		}
		
		// The dialect decides how identifiers are quoted in generated SQL; anything not matched
		// falls through to square brackets.
		queryProcessing = detectQueryProcessing(url, driver);
		switch (queryProcessing) {
		case MYSQL:
		case MARIADB:
			quotePrefix = "`";
			quoteSuffix = "`";
			break;
			
		case ORACLE:
			quotePrefix = "";
			quoteSuffix = "";
			break;
			
		case POSTGRESQL:
			quotePrefix = "\"";
			quoteSuffix = "\"";
			break;
			
		default: // NONE, MS_ACCESS
			quotePrefix = "[";
			quoteSuffix = "]";
			break;
		}
		
		this.driverClass = driver;
		this.url = url;
		this.properties = properties;
	}

	private static CustomSQLQueryProcessingEnum detectQueryProcessing(String url, String driver) {
		// The checks run in this order and the first dialect whose text appears in either the URL
		// or the driver class name wins, so reordering them changes the result for strings that
		// mention more than one name.
		if (containsIgnoreCase(url, CustomSQLQueryProcessingEnum.MYSQL.getText()) ||
			containsIgnoreCase(driver, CustomSQLQueryProcessingEnum.MYSQL.getText()))
			return CustomSQLQueryProcessingEnum.MYSQL;
		if (containsIgnoreCase(url, CustomSQLQueryProcessingEnum.MARIADB.getText()) ||
			containsIgnoreCase(driver, CustomSQLQueryProcessingEnum.MARIADB.getText()))
			return CustomSQLQueryProcessingEnum.MARIADB;
		if (containsIgnoreCase(url, CustomSQLQueryProcessingEnum.ORACLE.getText()) ||
			containsIgnoreCase(driver, CustomSQLQueryProcessingEnum.ORACLE.getText()))
			return CustomSQLQueryProcessingEnum.ORACLE;
		if (containsIgnoreCase(url, CustomSQLQueryProcessingEnum.POSTGRESQL.getText()) ||
			containsIgnoreCase(driver, CustomSQLQueryProcessingEnum.POSTGRESQL.getText()))
			return CustomSQLQueryProcessingEnum.POSTGRESQL;
		return CustomSQLQueryProcessingEnum.NONE;
	}

	private static boolean containsIgnoreCase(String s, String part) {
		// Locale.ROOT keeps case folding independent of the default locale, so a dialect name
		// still matches under locales with unusual case rules.
		return s.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
	}

	private static String maskUrlPassword(String url) {
		return url.replaceAll("(?i)(password=)[^;&]*", "$1*")
				.replaceFirst("^(jdbc:oracle:thin:[^/@]*/)[^@]*", "$1*");
	}

	/**
	 * Creates access to SQL database.
	 *
	 * @param owner			the active object
	 * @param name			connection name
	 * @param driver		the driver to database
	 * @param url			the URL of the database
	 * @param login			the database user login
	 * @param password		the database user password
	 */
	public Database(Presentable owner, String name, String driver, String url, String login, char[] password) {
		this(owner, name, driver, url, buildDriverProperties(login, password));
	}
	
	/**
	 * Creates access to ACCESS database.
	 *
	 * @param owner			the active object
	 * @param name			connection name
	 * @param path			the path to the database
	 */
	public Database(Presentable owner, String name, String path) {
		this(owner, name, path, (String) null, (char[]) null);
	}
	
	/**
	 * Creates access to ACCESS database.
	 *
	 * @param owner		the active object
	 * @param name		connection name
	 * @param path		the path to the database
	 * @param login		the database user login
	 * @param password	the database user password
	 */
	public Database(Presentable owner, String name, String path, String login, char[] password) {
		// The path is checked for existence and extension twice, once for the driver class and
		// once for the URL. The extension is matched on the canonical path, but the URL is built
		// from the path as passed.
		this(owner, name, getDriverClass(path, name), buildAccessUrl(path, name), buildDriverProperties(login, password));
	}
	
	/**
	 * Creates access to a database on a database server.
	 * @param owner			the active object
	 * @param name			the connection name
	 * @param driver		the driver to database
	 * @param host			the database host
	 * @param database		the database name
	 * @param user			the database user name
	 * @param password		the database user password
	 */
	public Database(Presentable owner, String name, String driver, String host, String database, String user, char[] password) {
		// For the SQL Server driver the credentials are written into the URL, and buildProperties
		// returns empty properties so they are not sent a second time.
		this(owner, name, driver, buildJdbcUrl(driver, host, database, user, password), buildProperties(driver, database, user, password));
	}
	
	/**
	 * Null login or password leaves that key out entirely. The password is copied into a String
	 * here, which onDestroy later removes.
	 */
	private static Properties buildDriverProperties(String login, char[] password) {
		Properties properties = new Properties();
		if (login != null)
			properties.put("user", login);
		if (password != null)
			properties.put("password", String.copyValueOf(password));
		return properties;
	}
	
	/**
	 * Builds JDBC URL for the given driver using the host, database name, login name and password.
	 *
	 * @param driver	    the driver to database
	 * @param host	        host location
	 * @param database	    the database name
	 * @param user			the user to database
	 * @param password		the password to database
	 * @return the JDBC URL to connect to the database
	 */
	private static String buildJdbcUrl(String driver, String host, String database, String user, char[] password){
		if (host == null || host.length() == 0)
			throw new IllegalArgumentException(MessageKeys.HOST_IS_EMPTY);
		
		if (database == null || database.length() == 0)
			throw new IllegalArgumentException(MessageKeys.DATABASE_NAME_IS_EMPTY);
		
		// This driver always gets port 1433 after the host; user and password go through
		// properties, not the URL.
		if ("net.sourceforge.jtds.jdbc.Driver".equals(driver))
			return "jdbc:jtds:sqlserver://" + host + ":1433" 
					+ "/" + database; 
		
		if ("com.microsoft.sqlserver.jdbc.SQLServerDriver".equals(driver))
			return "jdbc:sqlserver:" 
					+ (host == null ? "" : "//" + host) 
					+ (database != null ? ";databaseName=" + database : "") 
					+ (user == null || user.trim().length() <= 0 ? "" 
							: ";userName=" + user 
								+ (password == null ? "" : ";password=" + String.copyValueOf(password)) 
							);   

		if ("org.postgresql.Driver".equals(driver))
			return "jdbc:postgresql:" 
					+ (host == null ? "" : "//" + host) 
					+ (database != null ? "/" + database : "") 
					+ (user == null || user.trim().length() <= 0 ? "" 
							: "?user=" + user 
								+ (password == null ? "" : "&password=" + String.copyValueOf(password)) 
							);   
		
		// Example: user "u", password "p", host "h", database "db" gives
		// "jdbc:oracle:thin:u/p@h:1521:db"; a host that already has a colon, such as "h:1600", is
		// kept as given.
		if ("oracle.jdbc.driver.OracleDriver".equals(driver)) {
			return "jdbc:oracle:thin:"
					+ (user == null || user.trim().length() <= 0 ? "" 
							: user
								+ (password == null ? "" : "/" + String.copyValueOf(password))
							)
					+ (host == null ? "" : "@" + (!host.contains(":") ? host + ":1521" : host)
							)
							
					+ (database != null ? ":" + database : "") 
					;   
		}
		
		if ("org.mariadb.jdbc.Driver".equals(driver)) {
			return "jdbc:mariadb:" 
					+ (host == null ? "" : "//" + host) 
					+ (database != null ? "/" + database : "") 
					+ (user == null || user.trim().length() <= 0 ? "" 
							: "?user=" + user 
								+ (password == null ? "" : "&password=" + String.copyValueOf(password)) 
							);   
		}
		
		// Any driver class not listed above is rejected.
		throw new IllegalArgumentException(SharedUtils.formatSafe(MessageKeys.UNSUPPORTED_DRIVER, driver));
	}
	
	private static Properties buildProperties(String driverClass, String database, String login, char[] password) {
		if ("com.microsoft.sqlserver.jdbc.SQLServerDriver".equals(driverClass))
			return new Properties();
		else
			return buildDriverProperties(login, password);
	}

	private static boolean endsWithIgnoreCase(String str, String option) {
		// Example: "a.XLSX" and ".xlsx" give index 1 and a case-insensitive match. A string
		// shorter than the option gives a negative index and false.
		int prefixIndex = str.length() - option.length();
		if (prefixIndex >= 0 && str.substring(prefixIndex, str.length()).equalsIgnoreCase(option))
			return true;
		else
			return false;
	}
	
	private static String getExistingFilePath(String path, String name) {
		// Null or empty paths, missing files and directories are all rejected with the connection
		// name in the message.
		if (path == null || path.length() == 0)
			throw new IllegalArgumentException(SharedUtils.formatSafe(MessageKeys.FILE_PATH_IS_EMPTY, name));
		
		File file = new File(path);
		if (file.exists() && !file.isDirectory())
			return Utilities.getCanonicalPath(file);
		else
			throw new IllegalArgumentException(SharedUtils.formatSafe(MessageKeys.FILE_NOT_FOUND, name));
	}
	
	/**
	 * Returns JDBC URL for database or spreadsheet in Microsoft Access or Microsoft Excel format respectively.
	 *
	 * @param path	the path to the database
	 * @return the JDBC URL to specific Microsoft Access/Excel database
	 */
	private static String buildAccessUrl(String path, String name) {
		String driverName = getDriverName(path, name);
		if (driverName.equals(EXCEL_DRIVER_XLS) || driverName.equals(EXCEL_DRIVER_XLSX_XLSM))
			return "jdbc:xls:file:" + path;
		else if (driverName.equals(ACCESS_DRIVER_MDB) || driverName.equals(ACCESS_DRIVER_MDB_ACCDB))
			return "jdbc:ucanaccess://" + path + ";jackcessOpener=com.miremex.ucanaccess.CryptCodecOpener";
		else
			return null;
	}
	
	/**
	 * Returns JDBC Driver class for database in Microsoft Access and for spreadsheet in Microsoft Excel format respectively.
	 *
	 * @return the JDBC Driver class to specific Microsoft Access/Excel database
	 */
	private static String getDriverClass(String path, String name) {
		String driverName = getDriverName(path, name);
		if (driverName.equals(EXCEL_DRIVER_XLS) || driverName.equals(EXCEL_DRIVER_XLSX_XLSM))
			return "com.sqlsheet.XlsDriver";
		else if (driverName.equals(ACCESS_DRIVER_MDB) || driverName.equals(ACCESS_DRIVER_MDB_ACCDB))
			return "net.ucanaccess.jdbc.UcanaccessDriver";
		else
			return null;
	}
	
	/**
	 * The existence check comes first, so a missing file is reported before an unsupported
	 * extension.
	 */
	private static String getDriverName(String ignoredPath, String name) {
		String path = getExistingFilePath(ignoredPath, name);
		
		String driverName = null;
		// Matching is by suffix, so ".xls" does not catch "x.xlsx"; the first matching row wins.
		for (String[] mapping : DRIVER_EXTENSIONS)
			if (endsWithIgnoreCase(path, mapping[0])) {
				driverName = mapping[1];
				break;
			}
		if (driverName != null)
			return driverName;
		else
			throw new IllegalArgumentException(SharedUtils.formatSafe(MessageKeys.UNSUPPORTED_FILE_TYPE, name));
	}
	
	@Override
	protected void onDestroy() {
		// Disconnecting first closes tracked statements and detaches accessors before they are
		// destroyed.
		disconnect();
		
		// Walks from the end so that an accessor leaving the list while being destroyed does not
		// shift entries still to be visited.
		for (int i = accessors.size() - 1; i >= 0; i--) {
			DatabaseAccessor da = accessors.get(i);
			da.destroy();
		}
		if (!accessors.isEmpty())
			accessors.clear();
		
		// The password is dropped from the stored properties once the object is destroyed.
		properties.remove("password");
	}
	
	/**
	 * Provides a string description of this object.
	 *
	 * @return the string with the detailed description of this object
	 */
	@Override
	public String toString() {
		// The description is built once and reused; the password value is always shown as "*".
		if (cachedDescription == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(SnapshotMessages.LINE_BREAK).append(MessageKeys.DATABASE_URL_LABEL);
			sb.append(maskUrlPassword(url)).append(SnapshotMessages.LINE_BREAK);
	
			for (Map.Entry<Object, Object> entry : properties.entrySet()) {
				Object key = entry.getKey();
				sb.append('\t').append(key).append('=').append((key.equals("password") ? "*" : entry.getValue())).append(SnapshotMessages.LINE_BREAK);
			}
			cachedDescription = sb.toString();
		}
		
		String prefix;
		// Only the connected or disconnected prefix is recomputed on each call, read under the
		// lock.
		synchronized (connectionLock) {
			prefix = (connection != null) ? MessageKeys.CONNECTED_PREFIX : MessageKeys.DISCONNECTED_PREFIX;
		}
		return new StringBuilder(prefix).append(cachedDescription).toString();
	}

	/**
	 * Disconnects from the database.
	 */
	public void disconnect() {
		checkNotDestroyed();
		// Statements are closed and accessors detached before the connection itself is closed.
		statementRegistry.closeAll();
		
		for (int i = accessors.size() - 1; i >= 0; i--)
			accessors.get(i).onDetach();
		
		// Double-checked under the lock so concurrent callers close the connection only once.
		if (connection != null) {
			synchronized (connectionLock) {
				if (connection != null) {
					try {
						if (!connection.isClosed())
							connection.close();
					}
					catch (SQLException se) {
						throw new RuntimeException(MessageKeys.DISCONNECT_FAILED, se);
					}
					finally {
						// The field is cleared even when close fails, so the next openConnection
						// opens a fresh connection.
						connection = null;
					}
				}
			}
		}
	}
	
	public Connection getConnection() {
		return openConnection();
	}

	/**
	 * Establishes a physical database connection if necessary.
	 * @return the active connection
	 */
	@SuppressWarnings("null")
	Connection openConnection()
	{
		checkNotDestroyed();
		// Unsynchronized fast path; the check is repeated under the lock before a new connection
		// is created.
		Connection newConnection = connection;
		if (newConnection != null)
			return newConnection;
		
		synchronized (connectionLock) {
			if (connection != null)
				return connection;
			
			try {
				// The stored properties are passed as defaults of a new Properties object, so the
				// driver's writes do not land in this object's properties.
				newConnection = DriverManager.getConnection(url, new Properties(properties));
			}
			catch (SQLException e) {
				// The message names the URL and user but not the password property.
				throw new RuntimeException(
						SharedUtils.formatSafe(MessageKeys.CONNECT_FAILED, maskUrlPassword(url), properties.getProperty("user")),
						e);
			}
			
			connection = newConnection;
		}
		
		return newConnection;
	}

	/**
	 * Registers accessor to the collection of database accessors.
	 *
	 * @param accessor	the accessor to be registered
	 */
	void registerAccessor(DatabaseAccessor accessor)
	{
		checkNotDestroyed();
		// Registering the same accessor twice has no effect.
		if (!accessors.contains(accessor))
			accessors.add(accessor);
	}

	/**
	 * Unregisters accessor from the collection of database accessors.
	 *
	 * @param accessor	the accessor to be unregistered
	 */
	void unregisterAccessor(DatabaseAccessor accessor)
	{
		checkNotDestroyed();
		int i = accessors.size() - 1;
		// Fast path for removing the last entry, matching the reverse order used in disconnect and
		// onDestroy; otherwise the first equal entry is removed, and nothing happens if it is
		// absent.
		if (i >= 0 && accessors.get(i) == accessor) {
			accessors.remove(i);
		} else {
			accessors.remove(accessor);
		}
	}

	/**
	 * Establishes a physical database connection if necessary.
	 *
	 * @return true in case of successful connection and false otherwise.
	 */
	public boolean connect()
	{
		// A failed connect surfaces as a RuntimeException from openConnection rather than as
		// false.
		if (openConnection() != null)
			return true;
		else 
			return false;
	}

	/**
	 * Returns new statement. It is the user responsibility to call {@link #releaseStatement(Statement)} method.
	 *
	 * @return a statement
	 */
	public Statement getStatement()
	{
		try {
			java.sql.Statement statement = openConnection().createStatement();
			// The statement is registered so that disconnect closes it along with the others.
			return statementRegistry.wrapStatement(statement, true);
		}
		catch (SQLException e) {
			throw new RuntimeException(MessageKeys.CREATE_STATEMENT_FAILED, e);
		}
	}

	/**
	 * Gets the String value of the first cell in the specified table.
	 *
	 * @param sql	the query to be executed
	 * @return the string value of the first cell of the table or null if value was not found
	 */
	public String getValue(String sql)
	{
		checkNotDestroyed();
		try {
			java.sql.Statement statement = openConnection().createStatement();
			try {
				java.sql.ResultSet resultSet = statement.executeQuery(sql);
				// An empty result gives null; only the first column of the first row is read.
				if (!resultSet.next()) {
					resultSet.close();
					return null;
				}
				String value = resultSet.getString(1);
				resultSet.close();
				return value;
			}
			finally {
				statement.close();
			}
		}
		catch (SQLException e) {
			throw new RuntimeException(MessageKeys.GET_VALUE_FAILED, e);
		}
	}

	/**
	 * Gets one row from the specified table. It returns the map data structure with parameters as columns' names and their
	 * respective values.
	 *
	 * @param sql	the query to be executed
	 * @return the map data structure with columns' names as keys and their values as values for specified table row
	 */
	public Map<String, String> getRow(String sql)
	{
		checkNotDestroyed();
		try {
			java.sql.Statement statement = openConnection().createStatement();
			try {
				java.sql.ResultSet resultSet = statement.executeQuery(sql);
				if (!resultSet.next()) {
					resultSet.close();
					return null;
				}
				Map<String, String> row = new HashMap<>();
				// Column labels become keys, so a repeated label keeps only one entry.
				for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
					String colName = resultSet.getMetaData().getColumnLabel(i);
					row.put(colName, resultSet.getString(colName));
				}
				resultSet.close();
				return row;
			}
			finally {
				statement.close();
			}
		}
		catch (SQLException e) {
			throw new RuntimeException(MessageKeys.GET_ROW_FAILED, e);
		}
	}

	public Object getMatrix(String sql, String type)
	{
		checkNotDestroyed();
		// Type names are case-sensitive, and "String" is the only non-primitive accepted.
		if (!type.equals("byte") && !type.equals("short") && !type.equals("int") && !type.equals("long") &&
				!type.equals("float") && !type.equals("double") && !type.equals("boolean") && !type.equals("String")) {
			throw new IllegalArgumentException(SharedUtils.formatSafe(MessageKeys.UNSUPPORTED_MATRIX_TYPE, type));
		}
		try {
			java.sql.Statement statement = openConnection().createStatement();
			try {
				java.sql.ResultSet resultSet = statement.executeQuery(sql);
				int columnCount = resultSet.getMetaData().getColumnCount();
				// A query with no columns, like one with no rows, returns null rather than an
				// empty array.
				if (columnCount == 0) {
					resultSet.close();
					return null;
				}
				List<Object> rows = new ArrayList<>();
				while (resultSet.next()) {
					Object row = new Object();
					if (type.equals("byte")) row = new byte[columnCount];
					if (type.equals("short")) row = new short[columnCount];
					if (type.equals("int")) row = new int[columnCount];
					if (type.equals("long")) row = new long[columnCount];
					if (type.equals("float")) row = new float[columnCount];
					if (type.equals("double")) row = new double[columnCount];
					if (type.equals("boolean")) row = new boolean[columnCount];
					if (type.equals("String")) row = new String[columnCount];
					for (int i = 0; i < columnCount; i++) {
						// Under JDBC rules SQL NULL reads as 0 or false for primitive types and as
						// null for String.
						if (type.equals("byte")) {
							((byte[]) row)[i] = resultSet.getByte(i + 1);
						}
						if (type.equals("short")) {
							((short[]) row)[i] = resultSet.getShort(i + 1);
						}

						if (type.equals("int")) {
							((int[]) row)[i] = resultSet.getInt(i + 1);
						}
						if (type.equals("long")) {
							((long[]) row)[i] = resultSet.getLong(i + 1);
						}
						if (type.equals("float")) {
							((float[]) row)[i] = resultSet.getFloat(i + 1);
						}
						if (type.equals("double")) {
							((double[]) row)[i] = resultSet.getDouble(i + 1);
						}
						if (type.equals("boolean")) {
							((boolean[]) row)[i] = resultSet.getBoolean(i + 1);
						}
						if (type.equals("String")) {
							((String[]) row)[i] = resultSet.getString(i + 1);
						}
					}
					rows.add(row);
				}
				int rowsCount = rows.size();
				if (rowsCount == 0) {
					resultSet.close();
					return null;
				}
				// Example: three rows of two columns with type "int" give an int[3][2] whose rows
				// are the arrays read above.
				Object table = new Object();
				if (type.equals("byte")) table = new byte[rowsCount][columnCount];
				if (type.equals("short")) table = new short[rowsCount][columnCount];
				if (type.equals("int")) table = new int[rowsCount][columnCount];
				if (type.equals("long")) table = new long[rowsCount][columnCount];
				if (type.equals("float")) table = new float[rowsCount][columnCount];
				if (type.equals("double")) table = new double[rowsCount][columnCount];
				if (type.equals("boolean")) table = new boolean[rowsCount][columnCount];
				if (type.equals("String")) table = new String[rowsCount][columnCount];
				for (int i = 0; i < rowsCount; i++) {
					Object elem = rows.get(i);
					if (type.equals("byte")) ((byte[][]) table)[i] = (byte[]) elem;
					if (type.equals("short")) ((short[][]) table)[i] = (short[]) elem;
					if (type.equals("int")) ((int[][]) table)[i] = (int[]) elem;
					if (type.equals("long")) ((long[][]) table)[i] = (long[]) elem;
					if (type.equals("float")) ((float[][]) table)[i] = (float[]) elem;
					if (type.equals("double")) ((double[][]) table)[i] = (double[]) elem;
					if (type.equals("boolean")) ((boolean[][]) table)[i] = (boolean[]) elem;
					if (type.equals("String")) ((String[][]) table)[i] = (String[]) elem;
				}

				resultSet.close();
				return table;
			}
			finally {
				statement.close();
			}
		}
		catch (SQLException e) {
			throw new RuntimeException(MessageKeys.GET_MATRIX_FAILED, e);
		}
	}

	/**
	 * Executes the query to filter the table by the specified field and value and return the result. It is the user
	 * responsibility to call {@link ResultSet#close()} method.
	 *
	 * @param sql			the table name
	 * @param param			the columns to be selected, or null for all columns
	 * @param filterField	the field to which filter will be applied
	 * @param value			the value of the specified field to which filter will be applied
	 * @return the result set for the specified query
	 */
	public ResultSet getTableResultSet(String sql, String param, String filterField, String value) {
		checkNotDestroyed();
		// The table name and value are inserted verbatim, so a string value must carry its own
		// quotes. Example with brackets: filterField "id", value "5" gives "... WHERE [id] = 5".
		sql = "SELECT " + (param == null ? "*" : param) + " FROM " + sql;
		if (filterField != null)
			sql += " WHERE " + quotePrefix + filterField + quoteSuffix + " = " + value;
		return getResultSet(sql);
	}
	
	/**
	 * Executes the select query based on the specified sql  and return the result set.
	 *
	 * @param sql			the query to be executed
	 * @param param			the columns separated by commas
	 * @param filterField	the field to which filter will be applied
	 * @param value			the value of the specified field to which filter will be applied
	 * @return the result set for the specified query
	 */
	public ResultSet getQueryResultSet(String sql, String param, String filterField, String value) {
		checkNotDestroyed();
		if (param != null) {
			// With a null param the query runs unchanged and the filter arguments are ignored.
			sql = "SELECT " + param + " FROM (" + sql + ")";
			if (filterField != null)
				sql += " WHERE " + quotePrefix + filterField + quoteSuffix + " = " + value;
		}
		return getResultSet(sql);
	}
	
	/**
	 * Executes the select query based on the specified sql  and return the result set.
	 *
	 * @param sql	the select query to be executed
	 * @return the result set for the specified query
	 */
	public ResultSet getResultSet(String sql) {
		checkNotDestroyed();
		try {
			java.sql.Statement statement = openConnection().createStatement();
			// Both the statement and its result set are registered, so disconnect closes them even
			// if the caller does not.
			Statement miremexStatement = statementRegistry.wrapStatement(statement, false);
			try {
				return statementRegistry.wrapResultSet(miremexStatement, statement.executeQuery(sql), true);
			}
			catch (SQLException e) {
				miremexStatement.close();
				throw e;
			}
		}
		catch (SQLException e) {
			throw new RuntimeException(MessageKeys.GET_RESULT_SET_FAILED, e);
		}
	}

	/**
	 * Modifies the data in database through executing a query with or without a return value.
	 *
	 * @param query		the query to be executed
	 * @return true in the case of successful modification and false otherwise
	 */
	public boolean modify(String query) {
		checkNotDestroyed();
		try {
			java.sql.Statement statement = openConnection().createStatement();
			try {
				statement.executeUpdate(query);
				return true;
			}
			finally {
				statement.close();
			}
		}
		catch (SQLException e) {
			String errorMessage = MessageKeys.MODIFY_FAILED;
			// The whole cause chain is checked; any exception class from java.io or java.nio
			// switches the message to the I/O variant.
			for (Throwable ex = e; ex != null; ex = ex.getCause()) {
				Package pkg = ex.getClass().getPackage();
				String packageName = pkg.getName();
				if (packageName.contains("java.io") || packageName.contains("java.nio")){
					errorMessage = MessageKeys.MODIFY_IO_FAILED;
				}
			}
			throw new RuntimeException(errorMessage, e);
		}
	}

	/**
	 * Gets the type of the field with a given name as defined in java.sql.Types. <i>Note:</i> when the field type is reading,
	 * it is assumed that the table name matches the database and it rises no exceptions if it does not.
	 *
	 * @param tableName		the table name in the database
	 * @param columnName	the column name to be read
	 * @return the sql type of the given field
	 */
	public Integer getFieldType(String tableName, String columnName) {
		checkNotDestroyed();
		try {
			java.sql.Statement statement = openConnection().createStatement();
			try {
				java.sql.ResultSet resultSet = statement.executeQuery(
					"SELECT " + quotePrefix + columnName + quoteSuffix + " FROM " + tableName);
				// Only the type of the first selected column is reported.
				Integer integer = new Integer(resultSet.getMetaData().getColumnType(1));
				resultSet.close();
				return integer;
			}
			finally {
				statement.close();
			}
		}
		catch (Exception e) {
			// Any failure, including a missing table or column, gives null rather than an
			// exception.
			return null;
		}
	}
	
	@Override
	protected String describeState() {
		return "Database";
	}

	@Override
	protected void finalize() {
		// Releases the connection and accessors if the object is collected without being
		// destroyed.
		destroy();
	}
	
	@Override
	@Deprecated
	@MireMexInternalCodegenAPI
	public void restoreOwner(Object owner) {
		if (owner instanceof Presentable)
			this.owner = (Presentable)owner;
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// The lock is transient, so it must be recreated after deserialization or the synchronized
		// blocks would fail on null.
		connectionLock = new Object();
	}
	
	@Deprecated
	public void releaseStatement(Statement statement) {
		statement.close();
	}
	
	@Deprecated
	public void closeResultSet(ResultSet rs) {
		rs.close();
	}
	
	public static java.sql.Statement getSQLStatement(Statement statement) {
		return statement.getSQLStatement();
	}
	
	public static java.sql.ResultSet getSQLResultSet(ResultSet rs) {
		return rs.getSQLResultSet();
	}
	
	public void setExcelStreamingMode(DatabaseExcelStreamingMode mode) {
		// Any existing query string is stripped first, so modes replace each other instead of
		// piling up. Example: "...xlsx?readStreaming=true" switched to WRITE becomes
		// "...xlsx?writeStreaming=true"; other modes leave no query string.
		int index = url.indexOf('?');
		if (index >= 0) {
			url = url.substring(0, index);
		}
		
		switch (mode) {
		case READ:
			url += "?readStreaming=true";
			break;
		case WRITE:
			url += "?writeStreaming=true";
			break;
		default:
			break;
		}
		cachedDescription = null;
		// Reconnecting is what makes the changed URL take effect.
		disconnect();
		connect();
	}

	protected DatabaseDescriptor descriptor;

	protected final String quotePrefix;
	protected final String quoteSuffix;
	protected final CustomSQLQueryProcessingEnum queryProcessing;

	@MireMexInternalAPI
	public DatabaseDescriptor getDbDescriptor() {
		return descriptor;
	}

}
