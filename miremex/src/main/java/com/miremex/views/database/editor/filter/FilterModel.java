/*
 * Keeps the active filter of each column in insertion order and gives each column a lazily loaded
 * list of its distinct values, cached until filters change. applyFilter stores or removes a
 * column's filter, drops the other columns' value lists and notifies listeners. getValues queries
 * the editor's table for distinct column values in ascending order, restricted by the filters
 * applied before that column.
 */
package com.miremex.views.database.editor.filter;

import com.miremex.database.DatabaseSQLBuilder;
import com.miremex.views.database.editor.data.SQLTableStructure;
import com.miremex.database.editor.SelectOrderBy;
import com.miremex.database.editor.SelectQueryProperties;
import com.miremex.util.ALListenerList;
import com.miremex.views.database.editor.IDatabaseTableEditorInput;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.data.IBatchedList;
import com.miremex.views.database.editor.data.SQLBatchedList;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FilterModel<E> implements IFilterModel<E, FilterData> {

	private static final String ellipsis = "...";

	/**
	 * Insertion order records the order in which columns were filtered, which getValues uses to
	 * pick the restricting filters.
	 */
	private final LinkedHashMap<Integer, FilterData> filterDataMap = new LinkedHashMap<>();
	private final Map<Integer, IBatchedList<?>> valueListCache = new HashMap<>();
	private final ALListenerList<IFilterChangedListener> filterChangedListeners = new ALListenerList<>();

	private final ISQLTableEditor tableEditor;

	public FilterModel(ISQLTableEditor tableEditor) {
		this.tableEditor = tableEditor;
	}

	@Override
	public void applyFilter(int columnIndex, FilterData data) {
		// Every other column's cached value list is dropped, while this column's own list is put
		// back so its dropdown keeps its current values.
		if(!filterDataMap.isEmpty() || filterDataMap.size() != 1 || !filterDataMap.containsKey(columnIndex)) {

			IBatchedList<?> columnList = valueListCache.get(columnIndex);
			clearCachedColumnFilterValues();
            if (columnList != null) {
	            valueListCache.put(columnIndex, columnList);
            }

        }
        // A null filter or one of type ALL removes the column from the map.
        if (data != null && data.getType() != FilterTypeEnum.ALL) {
			filterDataMap.put(columnIndex, data);
		} else {
			filterDataMap.remove(columnIndex);
		}

		notifyFilterChanged();
	}

	@Override
	public void addFilterChangedListener(final IFilterChangedListener listener) {
		filterChangedListeners.addImpl(listener);
	}

	private void notifyFilterChanged() {
		for (IFilterChangedListener listener : filterChangedListeners) {
			// Listeners receive the live map, not a copy.
			listener.onFilterChanged(filterDataMap);
		}
	}

	@Override
	public Map<Integer, FilterData> getFilterDataMap() {
		return filterDataMap;
	}

	@Override
	public IBatchedList<E> getValues(int columnIndex, int rowIndex) {
		IBatchedList<E> batchedList = (IBatchedList<E>) valueListCache.get(columnIndex);

		if (batchedList == null) {
			FilterData columnData = filterDataMap.get(columnIndex);

			Map<Integer, FilterData> columnFilterDataMap;

			// An unfiltered column is restricted by all current filters, a filtered one only by
			// those added before it. With filters added on columns 2, 5 and 1 in that order,
			// column 5's values are restricted by column 2 alone, while an unfiltered column 3
			// uses all three.
			if (columnData == null || columnData.getType() == FilterTypeEnum.ALL) {
				columnFilterDataMap = filterDataMap;
			} else {
				// only the filters applied before this column restrict its values
				columnFilterDataMap = new LinkedHashMap<>();

				for (Map.Entry<Integer, FilterData> entry: filterDataMap.entrySet()) {
					if (entry.getKey() == columnIndex) {
						break;
					}
					columnFilterDataMap.put(entry.getKey(), entry.getValue());
				}
			}
			if(columnData != null) {
				this.filterDataMap.put(columnIndex, columnData);
			}
			IDatabaseTableEditorInput tableEditorInput = tableEditor.getTableEditorInput();

			SQLTableStructure structure = tableEditor.getStructure();
			String columnName = structure.getColumnNames().get(columnIndex);
			String tableName = tableEditorInput.getElement().getName();

			// Selects the distinct values of the single column in ascending order, with WHERE
			// conditions built from the chosen filters; each row maps to its first column's text,
			// or null when that value is null or cannot be read.
			batchedList = (IBatchedList<E>) new SQLBatchedList<Object>(tableEditorInput,
				new SelectQueryProperties(SelectQueryProperties.Type.DISTINCT_GIVEN_COLUMNS,
					new String[]{columnName},
					tableName,
					DatabaseSQLBuilder.createWhereConditions(structure, columnFilterDataMap),
					new SelectOrderBy[]{
						new SelectOrderBy(columnName, SelectOrderBy.Type.ASC)
					}), resultSet -> {
				Object obj = null;
				try {
					obj = resultSet.getObject(1);
				} catch (Exception ignored){}
				return obj == null ? null : obj.toString();
			}, ellipsis, true);

			valueListCache.put(columnIndex, batchedList);
		}
		return batchedList;
	}

	@Override
	public void clearCachedColumnFilterValues() {
		valueListCache.clear();
	}
}
