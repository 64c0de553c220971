package com.miremex.views.database.editor.sort;

import org.eclipse.nebula.widgets.nattable.sort.ISortModel;

/**
 * Told when the sorting of the table editor's columns changes.
 */
public interface ISortListener {
	void onSort(ISortModel sortModel);
}
