/*
 * Applies a filter value of type T to the column at the given index.
 */
package com.miremex.views.database.editor.filter;

public interface IFilterStrategy<T> {
    void applyFilter(int columnIndex, T filterValue);
}
