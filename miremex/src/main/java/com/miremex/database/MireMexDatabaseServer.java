/*
 * Starts a separate HSQL server process when it is constructed and builds the JDBC URLs that reach
 * it. The bundle's server.properties is loaded, the server port and the incoming data port are
 * overridden, and the entries are flattened into key=value pairs joined by '|'. That string is
 * handed to MireMexDatabaseServerProcessBuilder as the child's only argument. loadPort chooses the
 * port lazily and caches it in a static field, so the process properties and every connection URL
 * use the same port. getConnection applies the preference login timeout only for the length of one
 * connect.
 */
package com.miremex.database;

import com.miremex.engine.database.ModelDBConnectivity;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.preference.IPreferenceStore;

public class MireMexDatabaseServer {

	private static final int DEFAULT_PORT = 9001;

	private Process serverProcess;

	/**
	 * Zero means no port has been chosen yet. The field is static, so all instances and the static
	 * URL builders share one value.
	 */
	private static int port = 0;


 	/**
	 * Constructs a new database server and starts its process immediately
	 */
	public MireMexDatabaseServer() {
		startServerProcess();
	}

	public Connection getConnection(String databaseName, String modelPath) throws SQLException {
		try {
			// A failure to load the driver class is only logged, and the connect attempt still
			// goes ahead.
			Class.forName( "org.hsqldb.jdbc.JDBCDriver" );
		} catch (Exception e) {
			ErrorHandlingUtils.log( e );
		}
		String connectionUrl = getConnectionURL(databaseName, modelPath);
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		int preferenceTimeout = store.getInt("MireMex.DatabaseConnectionTimeout");
		// The login timeout is JVM-wide in DriverManager, so the preference value is applied just
		// for this connect and the previous value is restored in finally, even when connecting
		// throws.
		int initialTimeout = DriverManager.getLoginTimeout();
		DriverManager.setLoginTimeout(preferenceTimeout);
		try {
			return DriverManager.getConnection(connectionUrl, "sa", "");
		} finally {
			DriverManager.setLoginTimeout(initialTimeout);
		}
	}

	public static String getConnectionURL(String databaseName, String modelPath) {
		return getConnectionURL(loadPort(), databaseName, modelPath);
	}

	public static String getConnectionURL(int port, String databaseName, String modelPath) {
		String connectionURLTemplate = "jdbc:hsqldb:hsql://localhost:%1s/%2s;file:%3s%4s";
		String databasePath = File.separatorChar + ModelDBConnectivity.DATABASE_DB_PATH;
		return String.format(connectionURLTemplate, port, databaseName, modelPath, databasePath);
	}

	public static String getFileModeConnectionURL(String modelPath) {
		// %2s and %3s are minimum widths, not argument indexes, so modelPath and databasePath fill
		// the two slots in order.
		String connectionURLTemplate = "jdbc:hsqldb:file:%2s%3s";
		String databasePath = File.separatorChar + ModelDBConnectivity.DATABASE_DB_PATH;
		return String.format(connectionURLTemplate, modelPath, databasePath);
	}

	private void startServerProcess() {
		if (this.serverProcess != null && this.serverProcess.isAlive()) {
			return;
		}
		try {
			String propertiesPath = getPropertiesPath();
			try (InputStream inputStream = new FileInputStream(propertiesPath)) {
				Properties properties = new Properties();
				properties.load(inputStream);
				// Overridden with loadPort so the server listens on the same port the connection
				// URLs point to.
				properties.setProperty("server.port", String.valueOf(loadPort()));
				// The child process reads this entry as the port to watch for the running
				// application, then removes it before configuring HSQL.
				properties.setProperty("MireMex.IncomingDataPort", getIncomingALPortPropertyValue());
				// The child turns each '|' back into a newline and loads the result as properties,
				// so this joined form must stay in sync with
				// MireMexDatabaseServerProcess.parseProperties.
				String serializedProperties = properties.entrySet().stream()
					.map(e ->  new String(e.getKey() + "=" + e.getValue()))
					.collect(Collectors.joining("|"));
				serverProcess = MireMexDatabaseServerProcessBuilder.exec(serializedProperties);
			}
		} catch (IOException ex) {
			ErrorHandlingUtils.log(ex);
		}
	}

	public static String getIncomingALPortPropertyValue() {
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		String incomingPort = store.getString("MireMex.IncomingDataPort");
		// An empty or null preference falls back to DEFAULT_MIREMEX_INCOMING_PORT.
		if (incomingPort == null || incomingPort.equals("")) {
			incomingPort = Integer.toString(MireMexDatabaseServerProcess.DEFAULT_MIREMEX_INCOMING_PORT);
		}
		return incomingPort;
	}

	private static String getPropertiesPath() throws IOException {
		// Requires the plug-in to be started, because getDefault returns null otherwise.
		File directory = FileLocator.getBundleFile(Database8Plugin.getDefault().getBundle());
		return new File(directory, "server.properties").getCanonicalPath().replace('\\', '/');
	}

	/**
	 * On the first call, tries to bind DEFAULT_PORT through checkPort; if that fails, it takes a
	 * random free port from findFreePort. The result is cached in port, and later calls return it
	 * unchanged.
	 */
	public static int loadPort() {
		if (port == 0) {
			try {
				SharedUtils.checkPort(DEFAULT_PORT);
				port = DEFAULT_PORT;
			} catch (IOException e1) {
				port = SharedUtils.findFreePort();
			}
		}
		return port;
	}

}
