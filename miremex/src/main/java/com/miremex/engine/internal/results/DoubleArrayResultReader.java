/*
 * Collects the first column of every row into a double array, using a buffer that doubles when it
 * is full.
 */
package com.miremex.engine.internal.results;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * The first column of each row, as doubles (null as 0)
 */
public final class DoubleArrayResultReader extends ResultReader<double[]> {

	public static final DoubleArrayResultReader INSTANCE = new DoubleArrayResultReader();

	private DoubleArrayResultReader() {
	}

	@Override
	protected double[] readRows(ResultSet rs) throws SQLException {
		double[] a = new double[16];
		int n = 0;
		while (rs.next()) {
			// Row 17 finds all 16 starting slots full and grows the buffer to 32; the final copy
			// trims the array to exactly n values.
			if (n == a.length)
				a = Arrays.copyOf(a, 2 * n);
			a[n++] = rs.getDouble(1);
		}
		return Arrays.copyOf(a, n);
	}
}
