package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.connectivity.DatabaseExcelStreamingMode;
import com.miremex.engine.internal.DatabaseMessages;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Equality and hash use properties, url, driver name and type; fileName is ignored.
 */
@MireMexInternalAPI
public class DatabaseDescriptor implements Serializable {

	private static final long serialVersionUID = -8257782220718867819L;
	protected final String fileName;
	protected final DatabaseType type;
	protected final String driverName;
	protected String url;
	protected final Properties properties;
	/**
	 * Shared by all descriptors, so the Oracle driver is registered at most once per class loader.
	 */
	private static boolean oracleDriverRegistered = false;

	public DatabaseDescriptor(DatabaseType type, String driverName, String url, Properties properties) {
		this(type, driverName, url, properties, null);
	}

	public DatabaseDescriptor(DatabaseType type, String driverName, String url, Properties properties, String fileName) {
		this.type = type;
		this.fileName = fileName;
		this.driverName = driverName;
		this.url = url;
		this.properties = properties;
	}

	public DatabaseType getType() {
		return type;
	}

	public String getFileName() {
		return fileName;
	}

	public String getConnectionPassword() {
		return properties.getProperty("password", "");
	}

	public Connection createConnection() throws SQLException {
		try {
			final Class<?> aClass = Class.forName(driverName);
			if (driverName.equals("oracle.jdbc.driver.OracleDriver") && !oracleDriverRegistered) {
				// Set before registering, so a failing constructor is not retried on later calls.
				oracleDriverRegistered = true;

				final Constructor<?> constructor = aClass.getConstructor();
				DriverManager.registerDriver((Driver) constructor.newInstance());
			}
		} catch (Exception ex) {
			throw new RuntimeException(UtilitiesError.formatSafe(DatabaseMessages.CANNOT_CONNECT, url, driverName), ex);
		}
		// The stored properties become defaults of a new Properties object, so entries the driver
		// adds go to the wrapper and not to this descriptor.
		return DriverManager.getConnection(url, new Properties(properties));
	}

	/**
	 * Changes url and therefore hashCode; call it before the descriptor is used as a map key.
	 * Example: "jdbc:xls:file:/m.xlsx?readStreaming=true" with WRITE becomes
	 * "jdbc:xls:file:/m.xlsx?writeStreaming=true".
	 */
	public void setExcelStreamingMode(DatabaseExcelStreamingMode mode) {
		int index = url.indexOf('?');
		if (index >= 0) {
			url = url.substring(0, index);
		}
		url = url + (switch (mode) {
			case NONE -> "";
			case READ -> "?readStreaming=true";
			case WRITE -> "?writeStreaming=true";
		});
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((properties == null) ? 0 : properties.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		result = prime * result + ((driverName == null) ? 0 : driverName.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DatabaseDescriptor other = (DatabaseDescriptor) obj;
		if (properties == null) {
			if (other.properties != null)
				return false;
		} else if (!properties.equals(other.properties))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		if (driverName == null) {
			if (other.driverName != null)
				return false;
		} else if (!driverName.equals(other.driverName))
			return false;
		if (type != other.type)
			return false;
		return true;
	}
}
