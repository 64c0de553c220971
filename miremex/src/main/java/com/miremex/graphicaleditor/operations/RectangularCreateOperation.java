/*
 * Sizes and positions a resizable editable from the rectangle spanned by the drag start and the
 * current pointer location, whichever direction the drag goes, then lets a Connectable editable
 * reconnect.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;

import org.eclipse.draw2d.geometry.Point;

/**
 * Edit operation that creates {@link IResizable} elements with rectangular bounding box.
 *
 */
public class RectangularCreateOperation extends CreateOperation {
    /**
     * Class constructor.
     *
     * @param editable
     *            {@link IEditable} instance to create.
     */
    public RectangularCreateOperation(final IEditable editable) {
        super(editable);
    }

    @Override
    protected void updateEditable() {
        IResizable resizable = (IResizable) this.editable;

        Point startLocation = getStartLocation();
        Point location = getLocation();

        // A zero extent on an axis keeps the previous width or height instead of setting it to
        // zero; e.g. a purely horizontal drag keeps the old height.
        if (location.x != startLocation.x) {
            resizable.setWidth(Math.abs(location.x - startLocation.x));
        }

        if (location.y != startLocation.y) {
            resizable.setHeight(Math.abs(location.y - startLocation.y));
        }

        // The stored position is the rectangle's left or top edge plus half its size, minus the
        // editable's center delta. E.g. start (10, 40), location (50, 20) and center delta (0, 0)
        // give width 40 and x = 10 + 20 = 30.
        double[] centerDelta = resizable.getCenterDelta();

        ((IPositionable) this.editable).setX(Math.min(location.x, startLocation.x)
                + (int) (resizable.getWidth() / 2.0 - centerDelta[0]));
        ((IPositionable) this.editable).setY(Math.min(location.y, startLocation.y)
                + (int) (resizable.getHeight() / 2.0 - centerDelta[1]));
        if (this.editable instanceof Connectable) {
            ((Connectable) this.editable).connect(null);
        }
    }
}
