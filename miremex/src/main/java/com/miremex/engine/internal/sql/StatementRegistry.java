package com.miremex.engine.internal.sql;

import com.miremex.engine.connectivity.ResultSet;
import com.miremex.engine.connectivity.Statement;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the statements and result sets of a database connection that are still open, so that
 * they are all closed when the connection goes.
 */
public class StatementRegistry {

	private final Set<AutoCloseable> open = new LinkedHashSet<>();

	/**
	 * @param userOwned the model closes the statement itself (otherwise only the registry or
	 *                  its result set does)
	 */
	public synchronized Statement wrapStatement(java.sql.Statement statement, boolean userOwned) {
		Statement[] s = new Statement[1];
		s[0] = new Statement(statement, () -> forget(s[0]));
		open.add(s[0]);
		return s[0];
	}

	/**
	 * @param closeStatement closing the result set also closes its statement
	 */
	public synchronized ResultSet wrapResultSet(Statement statement, java.sql.ResultSet resultSet, boolean closeStatement) {
		ResultSet[] r = new ResultSet[1];
		r[0] = new ResultSet(statement, resultSet, closeStatement, () -> forget(r[0]));
		open.add(r[0]);
		return r[0];
	}

	private synchronized void forget(AutoCloseable c) {
		open.remove(c);
	}

	/**
	 * Closes the result sets and statements that are still open
	 */
	public void closeAll() {
		ArrayList<AutoCloseable> all;
		synchronized (this) {
			all = new ArrayList<>(open);
			open.clear();
		}
		for (int i = all.size() - 1; i >= 0; i--) {
			try {
				all.get(i).close();
			} catch (Exception e) {
				// closing the rest goes on
			}
		}
	}
}
