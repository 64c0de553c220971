package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.connectivity.DatabaseExcelStreamingMode;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

@MireMexInternalAPI
public class DatabaseDescriptorFactory {

	private DatabaseDescriptorFactory() {
	}

	public static DatabaseDescriptor createCustomDescriptor(String driver, String url, String user, String password) {
		return new DatabaseDescriptor(DatabaseType.CUSTOM, driver, url, buildProperties(user, password));
	}

	public static DatabaseDescriptor createDbDescriptor(DatabaseType type, String host, String database, String user, String password) {
		return new DatabaseDescriptor(type
				, type.getDefaultDriverName()
				, buildUrl(type, null, host, database, user, password)
				, buildProperties(user, password));
	}

	/**
	 * Returns null for extensions other than Excel or Access; the extension check is
	 * case-sensitive.
	 */
	public static DatabaseDescriptor createFileDescriptor(String fileName, String user, String password) {
		return createFileDescriptor(fileName, user, password, null);
	}

	public static DatabaseDescriptor createFileDescriptor(String fileName, String user, String password, DatabaseExcelStreamingMode mode) {
		if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx") || fileName.endsWith(".xlsm")) {
			return buildFileDescriptor(DatabaseType.EXCEL, fileName, buildProperties(user, password), mode);
		} else if (fileName.endsWith(".mdb") || fileName.endsWith(".accdb")) {
			return buildFileDescriptor(DatabaseType.ACCESS, fileName, buildProperties(user, password), mode);
		} else {
			return null;
		}
	}

	private static DatabaseDescriptor buildFileDescriptor(DatabaseType type, String fileName, Properties properties, DatabaseExcelStreamingMode mode) {
		// If the path does not exist, a file with the same name in the working directory is tried.
		File f = new File(fileName);
		if (!f.exists()) {
			// fall back to the file with the same name in the working directory
			File localFile = new File(f.getName());
			if (localFile.exists()) {
				f = localFile;
			}
		}
		try {
			// If canonicalization fails, the path is kept as given.
			fileName = f.getCanonicalPath();
		} catch (IOException ignored) {
		}
		DatabaseDescriptor descriptor = new DatabaseDescriptor(type, type.getDefaultDriverName(), buildUrl(type, fileName, null, null, null, null), properties, fileName);

		// WRITE always wins, while READ is chosen automatically only for existing .xlsx files
		// larger than 0x10000 bytes (64 KiB), and a requested READ is not applied.
		if (mode == DatabaseExcelStreamingMode.WRITE) {
			descriptor.setExcelStreamingMode(DatabaseExcelStreamingMode.WRITE);
		} else if (type == DatabaseType.EXCEL && f.exists() && f.length() > 0x10000 && f.getName().endsWith(".xlsx")) {
			descriptor.setExcelStreamingMode(DatabaseExcelStreamingMode.READ);
		}
		return descriptor;
	}

	private static String buildUrl(DatabaseType type, String fileName, String host, String database, String user, String password) {
		boolean emptyUser = user == null || user.trim().length() == 0;
		boolean emptyPassword = password == null || password.trim().length() == 0;
		return switch (type) {
			case EXCEL -> "jdbc:xls:file:" + fileName;
			case ACCESS -> "jdbc:ucanaccess://" + fileName + ";jackcessOpener=com.miremex.ucanaccess.CryptCodecOpener";
			case MSSQL -> "jdbc:jtds:sqlserver://" + (host.contains(":") ? host + "/" : host + ":1433/") + database;
			case POSTGRESQL ->
					"jdbc:postgresql://" + (host.contains(":") ? host + "/" : host + ":5432/") + database
							+ (emptyUser ? "" : "?user=" + user + (emptyPassword ? "" : "&password=" + password));
			// Oracle puts the credentials before '@' and uses ':' before the database instead of
			// '/'.
			case ORACLE ->
					"jdbc:oracle:thin:" + (emptyUser ? "" : user + (emptyPassword ? "" : "/" + password)) + "@"
							+ (host.contains(":") ? host + ":" : host + ":1521:") + database;
			case MARIADB ->
					"jdbc:mariadb://" + (host.contains(":") ? host + "/" : host + ":3306/") + database
							+ (emptyUser ? "" : "?user=" + user + (emptyPassword ? "" : "&password=" + password));
			// Custom descriptors carry their own URL, so they never come through here.
			case CUSTOM -> throw new UnsupportedOperationException("Unexpected value: " + type);
		};
	}

	/**
	 * Null user or password is left out; getConnectionPassword then returns "".
	 */
	private static Properties buildProperties(String user, String password) {
		Properties properties = new Properties();
		if (user != null) {
			properties.put("user", user);
		}
		if (password != null) {
			properties.put("password", password);
		}
		return properties;
	}
}
