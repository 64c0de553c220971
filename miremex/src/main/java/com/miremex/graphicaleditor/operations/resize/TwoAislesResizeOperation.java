/*
 * Adjusts one of the two aisles of a storage area. A handle type of 0 selects the left aisle,
 * which shrinks as the pointer moves down; any other type selects the right aisle, which grows.
 * The new height is written only when it stays non-negative. commit from the base class restores
 * the captured heights when the final drag is rejected.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableStorage;
import com.miremex.graphicaleditor.handles.resize.StorageHandle;

public class TwoAislesResizeOperation extends StorageAreaResizeOperation {

	public TwoAislesResizeOperation(EditableStorage storage) {
		super(storage);
	}

	@Override
	protected void updateEditable() {
		if (((StorageHandle) handle).getType() == 0) {
			// Example: a left aisle of 10 dragged down by 3 becomes 7.
			double deltaHeight = Math.abs(initialAisleHeight) - +getDeltaHeight();
			double deltaHeightRounded = Utilities.getRounded(deltaHeight);
			if (accept()) {
				editable.setAisleHeght(deltaHeightRounded);
			}
		} else {
			double deltaHeight = Math.abs(initialRightAisleHeight) + getDeltaHeight();
			double deltaHeightRounded = Utilities.getRounded(deltaHeight);
			if (accept()) {
				editable.setRihtAisleHeight(deltaHeightRounded);
			}
		}
	}

	@Override
	public boolean accept() {
		if (((StorageHandle) handle).getType() == 0) {
			if (Math.abs(initialAisleHeight) - getDeltaHeight() >= 0.0) {
				return true;
			}
		} else {
			if (Math.abs(initialRightAisleHeight) + getDeltaHeight() >= 0.0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getCoordinatesMessage() {
		if (((StorageHandle) handle).getType() == 0) {
			return String.format("Left Aisle Height=%4.1f", editable.getAisleHeght());
		} else {
			return String.format("Right Aisle Height=%4.1f", editable.getRightAisleHeight());
		}
	}
}
