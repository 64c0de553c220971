package com.miremex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class MireMexDatabaseServerProcessTest {

	/** The database server serves while the IDE's incoming port answers, and stops when it closes. */
	@Test
	void servesWhileTheIncomingPortAnswers() throws Exception {
		Thread process;
		String url;
		// stands in for the running IDE on its incoming data port
		try (ServerSocket ide = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			int dbPort = MireMexDatabaseServerProcess.findFreePort();
			String config = "MireMex.IncomingDataPort=" + ide.getLocalPort() + "|server.port=" + dbPort
					+ "|server.address=127.0.0.1|server.database.0=mem:models|server.dbname.0=models|server.silent=true";
			process = new Thread(() -> {
				try {
					MireMexDatabaseServerProcess.main(new String[] { config });
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			process.start();

			url = "jdbc:hsqldb:hsql://localhost:" + dbPort + "/models";
			try (Connection connection = connectWithin(url, 20_000); Statement statement = connection.createStatement()) {
				statement.execute("CREATE TABLE orders (id INT PRIMARY KEY, amount INT)");
				statement.execute("INSERT INTO orders VALUES (1, 5), (2, 7)");
				try (ResultSet result = statement.executeQuery("SELECT SUM(amount) FROM orders")) {
					assertTrue(result.next());
					assertEquals(12, result.getInt(1));
				}
			}
			assertTrue(process.isAlive());
		}
		// the IDE is gone: the process stops its server within a few polls and ends
		process.join(15_000);
		assertFalse(process.isAlive());
		assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "SA", "").close());
	}

	@Test
	void doesNotStartWhenTheIdeIsNotRunning() throws Exception {
		int idePort;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			idePort = free.getLocalPort();
		}
		int dbPort = MireMexDatabaseServerProcess.findFreePort();
		MireMexDatabaseServerProcess.main(new String[] { "MireMex.IncomingDataPort=" + idePort + "|server.port=" + dbPort
				+ "|server.database.0=mem:models|server.dbname.0=models" });
		assertThrows(SQLException.class,
				() -> DriverManager.getConnection("jdbc:hsqldb:hsql://localhost:" + dbPort + "/models", "SA", "").close());
	}

	private static Connection connectWithin(String url, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			try {
				return DriverManager.getConnection(url, "SA", "");
			} catch (SQLException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}
}
