package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;

import java.io.Closeable;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one open connection for each equal descriptor and hands the same connection back on later
 * calls.
 */
@MireMexInternalAPI
public class DatabaseDescriptorRegistry implements Closeable {
	private Map<DatabaseDescriptor, Connection> connections = new HashMap<>();

	public Connection getConnection(DatabaseDescriptor descriptor) throws SQLException {
		Connection connection = connections.get(descriptor);
		if (connection == null) {
			connection = descriptor.createConnection();
			connections.put(descriptor, connection);
		}
		return connection;
	}


	@Override
	public void close() throws IOException {
		// Close errors are ignored so that every connection still gets a close call.
		for (Connection connection : connections.values()) {
			try {
				connection.close();
			} catch (SQLException ignored) {
			}
		}
	}
}
