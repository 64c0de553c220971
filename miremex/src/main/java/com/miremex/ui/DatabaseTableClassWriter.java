package com.miremex.ui;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the table classes of the model's database: for each table a class in the given package
 * that names the table and, as constants, its columns as the database reports them, so that
 * queries in the model's code name them checked by the compiler.
 */
public final class DatabaseTableClassWriter {

	private DatabaseTableClassWriter() {
	}

	public static void writeTableClasses(Connection connection, String packageName, String sourceFolder, List<String> tables)
			throws SQLException, IOException {
		Path folder = Paths.get(sourceFolder, packageName.split("\\."));
		Files.createDirectories(folder);
		DatabaseMetaData metaData = connection.getMetaData();
		for (String table : tables) {
			List<String> columns = columns(metaData, table);
			if (columns.isEmpty()) {
				columns = columns(metaData, table.toUpperCase());
			}
			StringBuilder code = new StringBuilder();
			code.append("package ").append(packageName).append(";\n\n");
			code.append("public final class ").append(table).append(" {\n\n");
			code.append("\tpublic static final String TABLE = \"").append(table).append("\";\n");
			for (String column : columns) {
				code.append("\tpublic static final String ").append(column).append(" = \"").append(column).append("\";\n");
			}
			code.append("\n\tprivate ").append(table).append("() {\n\t}\n}\n");
			Files.write(folder.resolve(table + ".java"), code.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static List<String> columns(DatabaseMetaData metaData, String table) throws SQLException {
		List<String> columns = new ArrayList<>();
		try (ResultSet rs = metaData.getColumns(null, null, table, null)) {
			while (rs.next()) {
				columns.add(rs.getString("COLUMN_NAME"));
			}
		}
		return columns;
	}
}
