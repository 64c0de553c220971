package com.miremex.database.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DatabaseUtilsTest {

	private static Connection open(String name) throws SQLException {
		return DriverManager.getConnection("jdbc:hsqldb:mem:" + name, "SA", "");
	}

	@Test
	void externalNamesBecomeNamesThatTheModelDatabaseGivesBack() throws SQLException {
		String table = DatabaseUtils.getValidInternalTableName("\"PUBLIC\".\"Order Lines\"");
		String price = DatabaseUtils.getValidColumnName("Unit Price ($)");
		String second = DatabaseUtils.getValidColumnName("2nd");
		String rate = DatabaseUtils.getValidUnderscoredDBIdentifier("arrivalRate");
		assertEquals("public_order_lines", table);
		assertEquals("unit_price", price);
		assertEquals("x2nd", second);
		assertEquals("arrival_rate", rate);

		String[] types = { DatabaseUtils.createSQLType(Types.DOUBLE, 0, 0), DatabaseUtils.createSQLType(Types.VARCHAR, 40, 0),
				DatabaseUtils.createSQLType(Types.INTEGER, 0, 0) };
		try (Connection c = open("names"); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE " + table + " (" + price + " " + types[0] + ", " + second + " " + types[1] + ", " + rate + " "
					+ types[2] + ")");
			List<String> read = new ArrayList<>();
			try (ResultSet rs = c.getMetaData().getColumns(null, null, table.toUpperCase(), null)) {
				while (rs.next()) {
					read.add(DatabaseUtils.getDBElementNameFromConnection(rs.getString("COLUMN_NAME")));
					assertEquals(DatabaseUtils.getJDBCType(types[read.size() - 1]).getVendorTypeNumber(), rs.getInt("DATA_TYPE"));
				}
			}
			assertEquals(List.of(price, second, rate), read);
		}
	}

	@Test
	void sqlTypesOfSourcesAreMappedOrRefused() {
		assertEquals("DECIMAL(10,2)", DatabaseUtils.createSQLType(Types.NUMERIC, 10, 2));
		assertEquals("LONGVARCHAR", DatabaseUtils.createSQLType(Types.VARCHAR, 0, 0));
		assertEquals("BOOLEAN", DatabaseUtils.createSQLType(Types.BIT, 1, 0));
		assertNull(DatabaseUtils.createSQLType(Types.ARRAY, 0, 0));
		assertEquals(DatabaseJDBCType.DECIMAL, DatabaseUtils.getJDBCType("decimal(10,2)"));
		assertEquals(DatabaseJDBCType.OTHER, DatabaseUtils.getJDBCType("GEOMETRY"));
		assertThrows(IllegalArgumentException.class, () -> DatabaseJDBCType.valueOf(Types.ARRAY));
	}

	@Test
	void aFailedTransactionLeavesNoRows() throws SQLException {
		try (Connection c = open("tx"); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE t (v INTEGER)");
			assertThrows(IllegalStateException.class, () -> DatabaseUtils.executeInTransaction(c, conn -> {
				try (Statement insert = conn.createStatement()) {
					insert.execute("INSERT INTO t VALUES (1)");
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
				throw new IllegalStateException("import failed");
			}));
			assertTrue(c.getAutoCommit());
			DatabaseUtils.executeInTransaction(c, conn -> {
				try (Statement insert = conn.createStatement()) {
					insert.execute("INSERT INTO t VALUES (2)");
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
			});
			try (ResultSet rs = s.executeQuery("SELECT v FROM t")) {
				assertTrue(rs.next());
				assertEquals(2, rs.getInt(1));
				assertTrue(!rs.next());
			}
		}
	}

	@Test
	void cellTextIsConvertedToTheColumnType() {
		assertEquals(12, DatabaseUtils.autoConvert("12", DatabaseJDBCType.INTEGER));
		assertEquals(3L, DatabaseUtils.autoConvert(3.7, DatabaseJDBCType.BIGINT));
		assertEquals(Boolean.TRUE, DatabaseUtils.autoConvert("true", DatabaseJDBCType.BOOLEAN));
		assertEquals("2.5", DatabaseUtils.autoConvert(2.5, DatabaseJDBCType.VARCHAR));
		assertThrows(NumberFormatException.class, () -> DatabaseUtils.autoConvert("twelve", DatabaseJDBCType.DOUBLE));
	}
}
