/*
 * Edits a side-road parking lot with begin and end handles and an optional label handle, and
 * always reports ParkingLotResizeOperation as supported.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.road.AbstractEditableSideRoadElement;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.resize.ParkingLotHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.resize.ParkingLotResizeOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public class ParkingLotEditor extends GenericEditor {

	public ParkingLotEditor(OMAbstractModelElement model, IEditable editable) {
		super(model, editable);
	}

	@Override
	protected void createHandles() {
		// The inherited handles are never created; the set is only the end and begin handles, plus
		// a label handle when label moves are supported.
		handles.add(new ParkingLotHandle( (AbstractEditableSideRoadElement) editable, ParkingLotHandle.Type.end));
		handles.add(new ParkingLotHandle( (AbstractEditableSideRoadElement) editable, ParkingLotHandle.Type.begin));

		if (supportsOperation(LabelMoveOperation.class)) {
			handles.add(new LabelHandle(editable));
		}
		
	}
	
	@Override
	public boolean supportsOperation(Class<? extends IOperation> operationType) {
		// Any other operation type is left to the inherited check.
		if (operationType == ParkingLotResizeOperation.class) {
			return true;
		} else {
			return super.supportsOperation(operationType);
		}
	}
}
