/*
 * Records which table rows a NatTable cell selection touches and which cells of those rows fall
 * outside it. The constructor checks every selected row position against every selected column
 * position. It resolves each row to its data record once, then sorts each cell into either the
 * selected column indexes or that record's unselected set. The getters hand these collections out
 * as they are, not as copies.
 */
package com.miremex.views.database.editor.action;

import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.data.RowRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.nebula.widgets.nattable.coordinate.Range;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;

public class NatTableSelectionInfoHolder
{
	/**
	 * One record per selected row position, in range order; a row is only added when at least one
	 * column position exists.
	 */
	private final List<RowRecord> updatedRecords = new ArrayList<>();
	/**
	 * Only rows with at least one unselected cell get an entry, so callers see null for fully
	 * selected rows.
	 */
	private final Map<RowRecord, Set<Integer>> unselectedColumns = new HashMap<>();
	private final List<Integer> columnIndexes;

	public NatTableSelectionInfoHolder(ISQLTableEditor tableEditor)
	{
		SelectionLayer layer = tableEditor.getSelectionLayer();
		int[] columns = layer.getSelectedColumnPositions();
		Set<Range> rows = layer.getSelectedRowPositions();
		Collection<ILayerCell> selectedCells = layer.getSelectedCells();
		// Keeps the selected column indexes in the order they were found
		Set<Integer> selectedColumnIndexes = new LinkedHashSet<>();
		for (Range range : rows)
		{
			// Range end is exclusive.
			for (int rowIndex = range.start; rowIndex < range.end; rowIndex++)
			{
				RowRecord record = null;
				Set<Integer> unselected = null;
				for (int column : columns)
				{
					ILayerCell cell = layer.getCellByPosition(column, rowIndex);
					if (record == null)
					{
						// The cell's row index, not its position, picks the record from the editor
						// data.
						record = tableEditor.getData().get(cell.getRowIndex());
						updatedRecords.add(record);
					}
					if (selectedCells.contains(cell))
					{
						selectedColumnIndexes.add(cell.getColumnIndex());
					}
					else
					{
						// Remember the columns of this row that are outside the selection
						if (unselected == null)
						{
							unselected = new HashSet<>();
							unselectedColumns.put(record, unselected);
						}
						unselected.add(cell.getColumnIndex());
					}
				}
			}
		}
		// Example, with positions equal to indexes: columns 1 and 2 reported, and only the cells
		// at row 0 column 1 and row 1 column 2 selected. This gives [1, 2], with column 2
		// unselected in row 0 and column 1 unselected in row 1.
		this.columnIndexes = new ArrayList<>(selectedColumnIndexes);
	}

	public List<Integer> getColumnIndexes()
	{
		return columnIndexes;
	}

	public Map<RowRecord, Set<Integer>> getUnselectedColumns()
	{
		return unselectedColumns;
	}

	public List<RowRecord> getUpdatedRecords()
	{
		return updatedRecords;
	}
}
