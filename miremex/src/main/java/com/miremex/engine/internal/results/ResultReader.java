package com.miremex.engine.internal.results;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads all rows of a query result into one value, then closes the result
 */
public abstract class ResultReader<T> {

	public T read(ResultSet resultSet) {
		try (ResultSet rs = resultSet) {
			return readRows(rs);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public T read(com.miremex.engine.connectivity.ResultSet resultSet) {
		try (com.miremex.engine.connectivity.ResultSet rs = resultSet) {
			return readRows(rs.getSQLResultSet());
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	protected abstract T readRows(ResultSet rs) throws SQLException;
}
