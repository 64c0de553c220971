package com.miremex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import org.javatuples.Pair;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseSQLBuilderTest {

	private static Set<String> names(Statement statement, String query) throws SQLException {
		Set<String> names = new HashSet<>();
		try (ResultSet rs = statement.executeQuery(query)) {
			while (rs.next()) {
				names.add(rs.getString(1));
			}
		}
		return names;
	}

	@Test
	void modelDatabaseGetsItsInternalTablesAndAnswersParameterQueries() throws SQLException {
		try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:internal", "SA", "");
				Statement s = c.createStatement()) {
			for (DatabaseALInternalTables table : DatabaseALInternalTables.values()) {
				s.execute(table.getSQLCreateTable());
			}
			s.execute(DatabaseSQLBuilder.buildCreateALVersionProperty());
			s.execute(DatabaseSQLBuilder.buildInsertLogView("events_log"));
			s.execute("CREATE TABLE orders (id INT, customer VARCHAR(40))");
			s.execute("INSERT INTO AL_TABLES (TABLE_NAME) VALUES ('ORDERS'), ('O''BRIEN')");

			Set<String> tables = names(s, DatabaseSQLBuilder.buildGetAllTableNames(null));
			assertTrue(tables.containsAll(Set.of(DatabaseALInternalTables.getAllNames())));
			assertTrue(tables.contains("ORDERS"));
			assertEquals(tables, names(s, DatabaseSQLBuilder.buildGetAllTableNames("PUBLIC")));

			try (PreparedStatement p = c.prepareStatement("SELECT VALUE FROM AL_CONFIGURATION WHERE PROPERTY = ?")) {
				p.setString(1, "VERSION");
				try (ResultSet rs = p.executeQuery()) {
					assertTrue(rs.next());
					assertEquals(DatabaseSQLBuilder.AL_VERSION, rs.getString(1));
				}
			}
			try (PreparedStatement p = c.prepareStatement("SELECT TYPE FROM AL_SELECTED_LOG_OBJECTS WHERE NAME = ?")) {
				p.setString(1, "events_log");
				try (ResultSet rs = p.executeQuery()) {
					assertTrue(rs.next());
					assertEquals("VIEW", rs.getString(1));
				}
			}

			// a name with a quote is deleted as a value, and only its row goes
			s.execute(DatabaseSQLBuilder.buildDeleteFromTable("AL_TABLES", new Pair<>("TABLE_NAME", "O'BRIEN")));
			assertEquals(Set.of("ORDERS"), names(s, DatabaseSQLBuilder.buildGetAllALTableNames()));

			s.execute("INSERT INTO AL_VIEWS VALUES ('V1', 'SELECT 1 FROM orders')");
			assertEquals(Set.of("V1"), names(s, DatabaseSQLBuilder.buildGetAllALViewNames(true)));

			// the version property is written once
			assertThrows(SQLException.class, () -> s.execute(DatabaseSQLBuilder.buildCreateALVersionProperty()));
		}
	}

	@Test
	void backupWritesAnArchiveAndShutdownClosesTheDatabase(@TempDir Path dir) throws SQLException {
		String url = "jdbc:hsqldb:file:" + dir.resolve("db").resolve("database") + ";shutdown=false";
		try (Connection c = DriverManager.getConnection(url, "SA", ""); Statement s = c.createStatement()) {
			s.execute(DatabaseALInternalTables.AL_GROUPS.getSQLCreateTable());
			s.execute(DatabaseSQLBuilder.buildBackupQuery(dir.resolve("backup") + File.separator));
			File[] archives = dir.resolve("backup").toFile().listFiles();
			assertEquals(1, archives.length);
			assertTrue(archives[0].getName().endsWith(".tar.gz"));

			s.execute(DatabaseSQLBuilder.buildShutdownQuery(true));
			assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM AL_GROUPS"));
		}
		assertFalse(dir.resolve("db").resolve("database.lck").toFile().exists());
	}
}
