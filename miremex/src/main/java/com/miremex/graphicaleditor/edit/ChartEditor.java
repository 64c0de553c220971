/*
 * Edits a chart. On top of the base handles it adds a legend handle and four chart-area resize
 * handles. It builds the area-resize and legend-edit operations around the chart itself and leaves
 * every other operation to the base editor.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.analysis.EditableChart;
import com.miremex.graphicaleditor.handles.ChartLegendHandle;
import com.miremex.graphicaleditor.handles.resize.ChartAreaResizeHandle;
import com.miremex.graphicaleditor.operations.ChartLegendEditOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.resize.ChartAreaResizeOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public class ChartEditor extends GenericEditor {

	private EditableChart chart;

	public ChartEditor(OMAbstractModelElement model, IEditable editable) {
		super(model, editable);
		// This cast throws ClassCastException unless the editable is an EditableChart, so this
		// editor must only be paired with chart editables.
		chart = (EditableChart) editable;
	}

	@Override
	protected void createHandles() {
		// Base handles are created first, and the chart handles are appended after them.
		super.createHandles();
		handles.add(new ChartLegendHandle(chart));
		// One area handle is created for each index from 0 to 3, as interpreted by
		// ChartAreaResizeHandle.
		handles.add(new ChartAreaResizeHandle(chart, 0));
		handles.add(new ChartAreaResizeHandle(chart, 1));
		handles.add(new ChartAreaResizeHandle(chart, 2));
		handles.add(new ChartAreaResizeHandle(chart, 3));
	}

	@Override
	public <T extends IOperation> T createOperation(Class<T> operation) {
		// Matching uses exact class identity, so subclasses of these operations fall through to
		// the base editor.
		if (operation == ChartAreaResizeOperation.class) {
			return (T) new ChartAreaResizeOperation(chart);
		}
		if (operation == ChartLegendEditOperation.class) {
			return (T) new ChartLegendEditOperation(chart);
		}
		return super.createOperation(operation);
	}
}
