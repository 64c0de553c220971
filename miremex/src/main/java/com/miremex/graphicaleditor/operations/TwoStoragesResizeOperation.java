/*
 * Resizes a storage area made of a left storage, an aisle and a right storage by moving height
 * between the aisle and the storage on the side of the dragged handle. updateEditable derives the
 * new heights from the initial heights and getDeltaHeight, and writes them rounded only when
 * accept allows that delta. getCoordinatesMessage formats the affected heights to one decimal.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableStorage;
import com.miremex.graphicaleditor.handles.resize.StorageHandle;

public class TwoStoragesResizeOperation extends StorageAreaResizeOperation {
    public TwoStoragesResizeOperation(EditableStorage editable) {
        super(editable);
    }

    @Override
    protected void updateEditable() {
        // Starting from the initial heights keeps the storage on the other side unchanged.
        double aSH = initialAisleHeight;
        double lSH = initialStorageHeight;
        double rSH = initialRightStorageHeight;

        double delta = getDeltaHeight();
        // handle type 0 resizes the left storage, any other type the right one
        if (((StorageHandle)handle).getType() == 0) {
            // The aisle magnitude and the left storage trade height. For example, aisle 10, left
            // 20 and delta 4 give aisle 6 and left 24.
            aSH = Math.abs(initialAisleHeight) - delta;
            lSH = initialStorageHeight + delta;
        } else {
            aSH = Math.abs(initialAisleHeight) + delta;
            rSH = initialRightStorageHeight - delta;
        }
        if (accept()) {
            rSH = Utilities.getRounded(rSH);
            lSH = Utilities.getRounded(lSH);
            aSH = Utilities.getRounded(aSH);
            editable.setStorageHeght(lSH);
            editable.setAisleHeght(aSH);
            editable.setRightStorgeHeight(rSH);
        }
    }

    @Override
    public boolean accept() {
        double delta = getDeltaHeight();

        if (((StorageHandle)handle).getType() == 0) {
            // The aisle may reach zero but not go below it, and the left storage may not go
            // negative. With aisle 10 and left 20, deltas from -20 to 10 pass.
            if ((delta > Math.abs(initialAisleHeight)) || initialStorageHeight + delta < 0) return false;
        }
        else {
            // Both the aisle and the right storage must stay strictly positive. With aisle 10 and
            // right 8, this takes -10 < delta < 8.
            if ((Math.abs(initialAisleHeight) + delta) <= 0 || delta >=initialRightStorageHeight) return false;
        }
        return true;
    }

    @Override
    public String getCoordinatesMessage() {
        if (((StorageHandle)handle).getType() == 0) {
            return String.format("Left Storage Height = %4.1f, Aisle Height=%4.1f", editable.getHeight(), editable.getAisleHeght());
        }
        else {
            return String.format("Right Storage Height = %4.1f, Aisle Height=%4.1f", editable.getRightStorageHeight(), editable.getAisleHeght());
        }
    }
}
