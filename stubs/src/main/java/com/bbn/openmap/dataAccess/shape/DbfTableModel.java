/*
 * Stand-in for OpenMap's com.bbn.openmap.dataAccess.shape.DbfTableModel (OpenMap is not served by a
 * registry): the attribute table (.dbf) of a shapefile, a row a record and a column a field.
 */
package com.bbn.openmap.dataAccess.shape;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.geotools.data.shapefile.DbaseFileReader;

public class DbfTableModel {

	private final List<Object[]> rows = new ArrayList<>();

	/** Reads the table of the .dbf file; a deleted record gives an empty row. */
	public DbfTableModel(File dbf) throws IOException {
		for (Map<String, Object> record : DbaseFileReader.read(dbf, null)) {
			rows.add(record == null ? new Object[0] : record.values().toArray());
		}
	}

	/** The value of the field in the record, or null when there is none. */
	public Object getValueAt(int row, int column) {
		if (row < 0 || row >= rows.size()) {
			return null;
		}
		Object[] values = rows.get(row);
		return column >= 0 && column < values.length ? values[column] : null;
	}
}
