/*
 * Edits a density map with a rotate handle and four resize handles, each added only when its
 * operation is supported. The resize handles use a nested subclass whose handle size is never
 * below 4.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.handles.RotateHandle;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public class DencityMapEditor extends GenericEditor {

	class MinSizeResizeHandle extends ResizeHandle {

		public MinSizeResizeHandle(IEditable editable, int position) {
			super(editable, position);
		}

		@Override
		protected int getHandleSize() {
			// Enforces a minimum size; e.g. a base size of 2 becomes 4, while 7 stays 7.
			return Math.max(super.getHandleSize(), 4);
		}

	}

	public DencityMapEditor(OMAbstractModelElement model, IEditable editable) {
		super(model, editable);
	}

	@Override
	protected void createHandles() {
		// The list is cleared first, so only these handles remain, whatever it held before.
		handles.clear();
		if (supportsOperation(RotateOperation.class)) {
			handles.add(new RotateHandle(editable));
		}
		if (supportsOperation(ResizeOperation.class)) {
			handles.add(new MinSizeResizeHandle(editable, 1));
			handles.add(new MinSizeResizeHandle(editable, 3));
			handles.add(new MinSizeResizeHandle(editable, 12));
			handles.add(new MinSizeResizeHandle(editable, 4));
		}
	}
}
