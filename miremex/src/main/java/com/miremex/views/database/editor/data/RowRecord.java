/*
 * A table row stored as an array of column values, plus a flag marking rows that have not yet been
 * saved. Values written through setValue are converted for the given JDBC type first.
 */
package com.miremex.views.database.editor.data;

import com.miremex.database.editor.IRowRecord;
import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.database.util.DatabaseUtils;

public class RowRecord implements IRowRecord, Cloneable {
	/**
	 * The placeholder has no values, so getValue is overridden to return null for any column
	 * instead of throwing.
	 */
	public static final RowRecord NOT_LOADED = new RowRecord(new Object[0]) {
		@Override
		public Object getValue(int columnIndex) {
			return null;
		};
	};

	private boolean newRecord;
	private final Object[] values;

	public RowRecord(Object[] values) {
		this.values = values;
	}

	public Object getValue(int columnIndex) {
		return values[columnIndex];
	}

	public void setValue(int columnIndex, Object value, DatabaseJDBCType type) {
		// The value is converted with DatabaseUtils.autoConvert for the column's type before it is
		// stored.
		values[columnIndex] = DatabaseUtils.autoConvert(value, type);
	}

	public void setNullValue(int columnIndex) {
		values[columnIndex] = null;
	}

	public boolean isNew() {
		return newRecord;
	}

	public void setNew(boolean newRecord) {
		this.newRecord = newRecord;
	}

	@Override
	public RowRecord clone() {
		// Only the array is copied; the value objects are shared, and the new-record flag is not
		// carried over, so the copy reports false.
		return new RowRecord(values.clone());
	}
}
