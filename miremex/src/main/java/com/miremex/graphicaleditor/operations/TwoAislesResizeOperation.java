/*
 * Resizes one of the two aisles of a storage area, chosen by the StorageHandle type. Type 0
 * shrinks the first aisle as the pointer delta grows, and any other type grows the second aisle. A
 * negative result is not applied, and the inherited commit restores the constructor snapshot if
 * the final state is rejected.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableStorage;
import com.miremex.graphicaleditor.handles.resize.StorageHandle;

public class TwoAislesResizeOperation extends StorageAreaResizeOperation {
	public TwoAislesResizeOperation(EditableStorage storage) {
		super(storage);
	}

	@Override
	protected void updateEditable() {
		if (((StorageHandle)handle).getType()==0) {
			// For example, a first aisle of 12 with a delta of +5 becomes 7. The absolute value of
			// the initial height is used as the starting point.
			double h = Utilities.getRounded(Math.abs(initialAisleHeight) - getDeltaHeight());
			if(accept()) {
				editable.setAisleHeght(h);
			}
		}
		else {
			// For the second aisle the delta is added. A delta of -5 on 12 gives 7.
			double h = Utilities.getRounded(Math.abs(initialRightAisleHeight) + getDeltaHeight());
			if(accept()) {
				editable.setRihtAisleHeight(h);
			}
		}
	}

	@Override
	public boolean accept() {
		if (((StorageHandle)handle).getType()==0) {
			// accept repeats the same sums, so a result below zero is neither applied nor
			// committed.
			return Math.abs(initialAisleHeight) - getDeltaHeight()>=0;
		} else {
			return Math.abs(initialRightAisleHeight) + getDeltaHeight()>=0;
		}
	}
	
	@Override
	public String getCoordinatesMessage() {
		if (((StorageHandle)handle).getType()==0) {
			return String.format("Left Aisle Height=%4.1f", editable.getAisleHeght());
		}
		else {
			return String.format("Right Aisle Height=%4.1f", editable.getRightAisleHeight());
		}
	}
}
