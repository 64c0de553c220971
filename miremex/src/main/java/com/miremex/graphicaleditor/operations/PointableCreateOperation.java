package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IValidateable;

import java.util.Collections;

/**
 * Edit operation that creates {@link IPointable}s elements of the {@link OMAbstractModelElement}
 *
 */
public class PointableCreateOperation extends CreateOperation {

    // indexes in the points list of the first and second points of the next
    // polyline segment
    protected int lastIndex = 1;

    IPointable pointable;

    /**
     * Class constructor.
     *
     * @param editable
     *            An {@link IEditable} instance to create.
     */
    public PointableCreateOperation(final IEditable editable) {
        super(editable);
        pointable = (IPointable) editable;
        // lastIndex is the last entry, which each update moves to the mouse location.
        lastIndex = pointable.getPoints()
                .size() - 1;
        this.setValidation(pointable instanceof IValidateable);
    }

    @Override
    public void updateEditable() {
        // On the first update, the position becomes the start location and point 0 becomes (0,0).
        // Every later point is relative to it.
        if (!startLocationSet) {
            ((IPositionable) editable).setPosition(getStartLocation().x, getStartLocation().y);
            pointable.setPoint(0.0, 0.0, 0);
            startLocationSet = true;
        }
        // Uses the integer x and y fields, so any fractional part of the locations is dropped.
        pointable.setPoint(getLocation().x - getStartLocation().x, getLocation().y - getStartLocation().y, lastIndex);
        if (this.isValidation()) {
            this.setValid(((IValidateable) editable).validate(Collections.emptySet()));
        }
    }

    public void addPolylinePoint() {
        ((IPointable) editable).addPoint(getLocation().x - getStartLocation().x,
                getLocation().y - getStartLocation().y);
        // lastIndex follows the newly appended point.
        lastIndex = pointable.getPointsCount() - 1;
    }

    public void removePolylinePoint() {

        // Removal stops at index 1, so points 0 and 1 always remain.
        if (lastIndex > 1) {
            ((IPointable) editable).removePoint(lastIndex);

            lastIndex--;
        }
    }
}
