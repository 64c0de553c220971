package com.miremex.engine.connectivity;

import java.sql.SQLException;

/**
 * A JDBC statement of a model's database connection. The connection keeps track of it and
 * closes it when it disconnects, if the model did not.
 */
public class Statement implements AutoCloseable {

	private final java.sql.Statement statement;
	private final Runnable onClose;

	public Statement(java.sql.Statement statement, Runnable onClose) {
		this.statement = statement;
		this.onClose = onClose;
	}

	public java.sql.Statement getSQLStatement() {
		return statement;
	}

	public java.sql.ResultSet executeQuery(String sql) throws SQLException {
		return statement.executeQuery(sql);
	}

	public int executeUpdate(String sql) throws SQLException {
		return statement.executeUpdate(sql);
	}

	/**
	 * Closes the JDBC statement; errors while closing are ignored
	 */
	@Override
	public void close() {
		try {
			statement.close();
		} catch (SQLException e) {
			// the statement is released anyway
		}
		onClose.run();
	}
}
