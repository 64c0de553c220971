package com.miremex.views.database.editor.sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.nattable.sort.ISortModel;
import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;

/**
 * The sorting of the table editor's columns: the sorted columns in the order they were sorted,
 * each with its direction. The rows are not sorted here: each change goes to the listeners,
 * which query the database in the new order.
 */
public class SortModel implements ISortModel {

	private final Map<Integer, SortDirectionEnum> sorted = new LinkedHashMap<>();
	private final List<ISortListener> listeners = new ArrayList<>();

	public void addSortListener(ISortListener listener) {
		listeners.add(listener);
	}

	@Override
	public List<Integer> getSortedColumnIndexes() {
		return new ArrayList<>(sorted.keySet());
	}

	@Override
	public boolean isColumnIndexSorted(int columnIndex) {
		return sorted.containsKey(columnIndex);
	}

	@Override
	public SortDirectionEnum getSortDirection(int columnIndex) {
		return sorted.getOrDefault(columnIndex, SortDirectionEnum.NONE);
	}

	@Override
	public int getSortOrder(int columnIndex) {
		return getSortedColumnIndexes().indexOf(columnIndex);
	}

	@Override
	public List<Comparator> getComparatorsForColumnIndex(int columnIndex) {
		return Collections.emptyList();
	}

	@Override
	public Comparator<?> getColumnComparator(int columnIndex) {
		return null;
	}

	/**
	 * Without accumulate the column becomes the only sorted one; NONE takes it out of the sorting.
	 */
	@Override
	public void sort(int columnIndex, SortDirectionEnum sortDirection, boolean accumulate) {
		if (!accumulate) {
			sorted.clear();
		}
		if (sortDirection == SortDirectionEnum.NONE) {
			sorted.remove(columnIndex);
		} else {
			sorted.put(columnIndex, sortDirection);
		}
		listeners.forEach(l -> l.onSort(this));
	}

	@Override
	public void clear() {
		sorted.clear();
		listeners.forEach(l -> l.onSort(this));
	}
}
