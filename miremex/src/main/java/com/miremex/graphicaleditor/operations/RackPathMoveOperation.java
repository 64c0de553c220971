/*
 * Handle drag operation that turns the pointer location into a rack storage path position. It
 * undoes the handle's view scale, translates into the model's frame, undoes the storage's
 * rotation, snaps unless ALT is held, and stores only the resulting x coordinate for the handle's
 * path index.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.markup.EditableRackStorage;
import com.miremex.graphicaleditor.handles.RackPathHandle;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class RackPathMoveOperation extends AbstractHandleOperation {

    private EditableRackStorage rackStorage;

    public RackPathMoveOperation(EditableRackStorage rackStorage) {
        this.rackStorage = rackStorage;
    }

    @Override
    public void update() {
        super.update();

        RackPathHandle rackHandle = (RackPathHandle) getHandle();
        int pointNum = rackHandle.getIndex();

        float rotation = this.rackStorage.getRotation();
        double scale = rackHandle.getScale();

        PrecisionPoint point = new PrecisionPoint(getLocation());
        // Dividing by the handle scale converts view pixels back to unscaled coordinates before
        // the model translation; e.g. scale 2 maps (200, 100) to (100, 50).
        point.performScale(1 / scale);

        CoordinateRounder.translateToModel(point, this.rackStorage.getModel(), -1.0);
        CoordinateRounder.rotatePoint(point, -rotation);

        if (!isModifier(AbstractEditOperation.ALT)) {
            this.getSnapManager()
                    .snap(point);
        }
        this.rackStorage.setPathPosition(pointNum, point.preciseX());
    }

}
