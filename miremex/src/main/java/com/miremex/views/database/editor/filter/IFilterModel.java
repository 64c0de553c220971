/*
 * Filter model that both applies filters per column and supplies combo box values: it holds the
 * column-index-to-filter map, returns a column's values as a batched list starting at an index,
 * clears cached column values and registers change listeners.
 */
package com.miremex.views.database.editor.filter;

import com.miremex.views.database.editor.data.IBatchedList;

import java.util.Map;

import org.eclipse.nebula.widgets.nattable.edit.editor.IComboBoxDataProvider;

public interface IFilterModel<E, F> extends IFilterStrategy<F>, IComboBoxDataProvider {

    Map<Integer, F> getFilterDataMap();

    void clearCachedColumnFilterValues();

    @Override
    IBatchedList<E> getValues(int columnIndex, int indexValue);


    void addFilterChangedListener(IFilterChangedListener filterChangedListener);
}
