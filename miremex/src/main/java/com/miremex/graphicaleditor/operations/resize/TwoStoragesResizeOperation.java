/*
 * Moves the boundary between the aisle and one of the two storages of a storage area. Handle type
 * 0 trades height between the left storage and the aisle; any other type trades it between the
 * aisle and the right storage. The aisle and the storage change by opposite amounts, so their sum
 * stays the same. All three heights are rounded and written only when accept holds.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableStorage;
import com.miremex.graphicaleditor.handles.resize.StorageHandle;

public class TwoStoragesResizeOperation extends StorageAreaResizeOperation {

	public TwoStoragesResizeOperation(EditableStorage storage) {
		super(storage);
	}

	@Override
	protected void updateEditable() {
		double deltaAisle = initialAisleHeight;
		double deltaStorage = initialStorageHeight;
		double deltaRightStorage = initialRightStorageHeight;

		double deltaDelta = getDeltaHeight();

		if (((StorageHandle) handle).getType() == 0) {
			// Example: aisle 10 and left storage 20 dragged by 4 give aisle 6 and storage 24.
			deltaAisle = Math.abs(initialAisleHeight) - deltaDelta;
			deltaStorage = initialStorageHeight + deltaDelta;
		} else {
			// Example: aisle 10 and right storage 20 dragged by 4 give aisle 14 and right storage
			// 16.
			deltaAisle = Math.abs(initialAisleHeight) + deltaDelta;
			deltaRightStorage = initialRightStorageHeight - deltaDelta;
		}
		if (accept()) {
			double deltaRightStorageRounded = Utilities.getRounded(deltaRightStorage);
			double deltaStorageRounded = Utilities.getRounded(deltaStorage);
			double deltaAisleRounded = Utilities.getRounded(deltaAisle);
			editable.setStorageHeght(deltaStorageRounded);
			editable.setAisleHeght(deltaAisleRounded);
			editable.setRightStorgeHeight(deltaRightStorageRounded);
		}
	}

	@Override
	public boolean accept() {
		double deltaDelta = getDeltaHeight();
		if (((StorageHandle) handle).getType() == 0) {
			// For type 0 the drag may not exceed the aisle height or make the left storage
			// negative. For other types the aisle must stay positive and the drag must stay below
			// the right storage height.
			if (deltaDelta <= Math.abs(initialAisleHeight) && deltaDelta + initialStorageHeight >= 0.0) {
				return true;
			}
		} else {
			if (deltaDelta + Math.abs(initialAisleHeight) > 0.0 && deltaDelta < initialRightStorageHeight) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getCoordinatesMessage() {
		if (((StorageHandle) handle).getType() == 0) {
			// The left message reads getHeight, while the right message reads the right storage
			// height.
			return String.format("Left Storage Height = %4.1f, Aisle Height=%4.1f", editable.getHeight(), editable.getAisleHeght());
		} else {
			return String.format("Right Storage Height = %4.1f, Aisle Height=%4.1f", editable.getRightStorageHeight(), editable.getAisleHeght());
		}
	}
}
