/*
 * Row data provider for RowRecord lists in which a row that cannot be fetched still renders. When
 * a fetch fails, the column accessor receives the NOT_LOADED placeholder instead of an exception.
 */
package com.miremex.views.database.editor.data;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.nebula.widgets.nattable.data.IColumnAccessor;

public class RecordListDataProvider extends ListRowDataProvider<RowRecord> {
	public RecordListDataProvider(Supplier<List<RowRecord>> listSupplier, IColumnAccessor<RowRecord> columnAccessor) {
		super(listSupplier, columnAccessor);
	}

	@Override
	public Object getDataValue(int columnIndex, int rowIndex) {
		RowRecord element;
		try {
			element = listSupplier.get().get(rowIndex);
		} catch (Exception e) {
			element = RowRecord.NOT_LOADED;
		}
		return columnAccessor.getDataValue(element, columnIndex);
	}
}
