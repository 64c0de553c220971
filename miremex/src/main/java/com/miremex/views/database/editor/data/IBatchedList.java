/*
 * A list loaded in fixed batches of 50000 rows, with listeners told when each batch arrives.
 */
package com.miremex.views.database.editor.data;

import java.util.List;

public interface IBatchedList<E> extends List<E> {
	static final int BATCH_SIZE = 50000;

	/**
	 * The range is the row index divided by the batch size, so row 120000 falls in range 2.
	 */
	default int getRangeIndex(int rowIndex) {
		return rowIndex / IBatchedList.BATCH_SIZE;
	}

	boolean isRangeLoaded(int rangeIndex);

	void addBatchLoadedListener(IBatchLoadedListener listener);

	void removeBatchSelectedListener(IBatchLoadedListener listener);
}
