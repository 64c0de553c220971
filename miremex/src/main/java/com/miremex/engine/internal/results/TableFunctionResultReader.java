/*
 * Reads (argument, value) rows into a sorted map, then hands the arguments and values to the table
 * function it was built with, in ascending argument order, and returns that same object.
 */
package com.miremex.engine.internal.results;

import com.miremex.engine.TableFunction;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Rows of (argument, value) become the points of the table function, ordered by argument
 */
public final class TableFunctionResultReader extends ResultReader<TableFunction> {

	private final TableFunction tableFunction;

	public TableFunctionResultReader(TableFunction tableFunction) {
		this.tableFunction = tableFunction;
	}

	@Override
	protected TableFunction readRows(ResultSet rs) throws SQLException {
		java.util.TreeMap<Double, Double> points = new java.util.TreeMap<>();
		// A repeated argument keeps the value from its last row.
		while (rs.next())
			points.put(rs.getDouble(1), rs.getDouble(2));
		double[] args = new double[points.size()], values = new double[points.size()];
		int i = 0;
		for (java.util.Map.Entry<Double, Double> e : points.entrySet()) {
			args[i] = e.getKey();
			values[i++] = e.getValue();
		}
		tableFunction.setArgumentsAndValues(args, values);
		return tableFunction;
	}
}
