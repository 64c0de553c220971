/*
 * Collects the first column of every row into an int array, using a buffer that doubles when it is
 * full.
 */
package com.miremex.engine.internal.results;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * The first column of each row, as ints (null as 0)
 */
public final class IntArrayResultReader extends ResultReader<int[]> {

	public static final IntArrayResultReader INSTANCE = new IntArrayResultReader();

	private IntArrayResultReader() {
	}

	@Override
	protected int[] readRows(ResultSet rs) throws SQLException {
		int[] a = new int[16];
		int n = 0;
		while (rs.next()) {
			if (n == a.length)
				a = Arrays.copyOf(a, 2 * n);
			a[n++] = rs.getInt(1);
		}
		// The array is trimmed to the n rows read, so an empty result gives a zero-length array.
		return Arrays.copyOf(a, n);
	}
}
