/*
 * Adapts a list of row objects to NatTable's row data provider interface: rows come from the
 * supplied list, and column values are read and written through the column accessor. Every method
 * asks the supplier again, so a list it swaps in is picked up on the next call.
 */
package com.miremex.views.database.editor.data;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.nebula.widgets.nattable.data.IColumnAccessor;
import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;

/** Data provider based on List. */
class ListRowDataProvider<T> implements IRowDataProvider<T> {

    /**
     * Consulted on every call rather than cached, so rows always follow whatever list the supplier
     * currently returns.
     */
    protected Supplier<List<T>> listSupplier;
    protected IColumnAccessor<T> columnAccessor;

    public ListRowDataProvider(Supplier<List<T>> listSupplier, IColumnAccessor<T> columnAccessor) {
        this.listSupplier = listSupplier;
        this.columnAccessor = columnAccessor;
    }

    @Override
    public int getColumnCount() {
        return columnAccessor.getColumnCount();
    }

    @Override
    public int getRowCount() {
        return listSupplier.get().size();
    }

    @Override
    public Object getDataValue(int columnIndex, int rowIndex) {
        T rowObject = listSupplier.get().get(rowIndex);
        return columnAccessor.getDataValue(rowObject, columnIndex);
    }

    @Override
    public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
        T rowObject = listSupplier.get().get(rowIndex);
        columnAccessor.setDataValue(rowObject, columnIndex, newValue);
    }

    @Override
    public T getRowObject(int rowIndex) {
        return listSupplier.get().get(rowIndex);
    }

    @Override
    public int indexOfRowObject(T rowObject) {
        // Returns -1 when the object is not in the list, matching by the list's equals-based
        // search.
        return listSupplier.get().indexOf(rowObject);
    }

    public List<T> getList() {
        return listSupplier.get();
    }
}
