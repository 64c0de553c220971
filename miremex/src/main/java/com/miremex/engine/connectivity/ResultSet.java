package com.miremex.engine.connectivity;

import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The result of a query of a model's database. Closing it may also close its statement. The
 * connection keeps track of it and closes it when it disconnects, if the model did not.
 */
public class ResultSet implements AutoCloseable {

	private final Statement statement;
	private final java.sql.ResultSet resultSet;
	private final boolean closeStatement;
	private final Runnable onClose;

	public ResultSet(Statement statement, java.sql.ResultSet resultSet, boolean closeStatement, Runnable onClose) {
		this.statement = statement;
		this.resultSet = resultSet;
		this.closeStatement = closeStatement;
		this.onClose = onClose;
	}

	public java.sql.ResultSet getSQLResultSet() {
		return resultSet;
	}

	public Statement getStatement() {
		return statement;
	}

	/**
	 * Moves to the next row; its callers read row by row without handling SQLException, so a
	 * database error comes as an unchecked exception.
	 */
	public boolean next() {
		try {
			return resultSet.next();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean absolute(int row) throws SQLException {
		return resultSet.absolute(row);
	}

	public boolean first() throws SQLException {
		return resultSet.first();
	}

	public int getFetchSize() throws SQLException {
		return resultSet.getFetchSize();
	}

	public int getRow() {
		try {
			return resultSet.getRow();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return resultSet.getMetaData();
	}

	public Object getObject(int column) throws SQLException {
		return resultSet.getObject(column);
	}

	public Object getObject(String column) throws SQLException {
		return resultSet.getObject(column);
	}

	public String getString(int column) throws SQLException {
		return resultSet.getString(column);
	}

	public String getString(String column) throws SQLException {
		return resultSet.getString(column);
	}

	public boolean getBoolean(int column) throws SQLException {
		return resultSet.getBoolean(column);
	}

	public boolean getBoolean(String column) throws SQLException {
		return resultSet.getBoolean(column);
	}

	public byte getByte(int column) throws SQLException {
		return resultSet.getByte(column);
	}

	public byte getByte(String column) throws SQLException {
		return resultSet.getByte(column);
	}

	public short getShort(int column) throws SQLException {
		return resultSet.getShort(column);
	}

	public short getShort(String column) throws SQLException {
		return resultSet.getShort(column);
	}

	public int getInt(int column) throws SQLException {
		return resultSet.getInt(column);
	}

	public int getInt(String column) throws SQLException {
		return resultSet.getInt(column);
	}

	public long getLong(int column) throws SQLException {
		return resultSet.getLong(column);
	}

	public long getLong(String column) throws SQLException {
		return resultSet.getLong(column);
	}

	public float getFloat(int column) throws SQLException {
		return resultSet.getFloat(column);
	}

	public float getFloat(String column) throws SQLException {
		return resultSet.getFloat(column);
	}

	public double getDouble(int column) throws SQLException {
		return resultSet.getDouble(column);
	}

	public double getDouble(String column) throws SQLException {
		return resultSet.getDouble(column);
	}

	public Date getDate(int column) throws SQLException {
		return resultSet.getDate(column);
	}

	public Date getDate(String column) throws SQLException {
		return resultSet.getDate(column);
	}

	public Timestamp getTimestamp(int column) throws SQLException {
		return resultSet.getTimestamp(column);
	}

	public Timestamp getTimestamp(String column) throws SQLException {
		return resultSet.getTimestamp(column);
	}

	/**
	 * Closes the JDBC result set, and its statement if this result set owns it; errors while
	 * closing are ignored
	 */
	@Override
	public void close() {
		try {
			resultSet.close();
		} catch (SQLException e) {
			// the result set is released anyway
		}
		onClose.run();
		if (closeStatement && statement != null)
			statement.close();
	}
}
