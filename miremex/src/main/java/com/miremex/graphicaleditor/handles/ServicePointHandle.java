/*
 * Reuses AttractorHandle's placement, supplying a fixed radius of 19, a height of -7 and a
 * rotation 90 degrees beyond the figure's own.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IRotatable;

import org.eclipse.draw2d.geometry.Point;

public class ServicePointHandle extends AttractorHandle {

    public ServicePointHandle(IEditable handledFigure) {
        super(handledFigure);
    }

    @Override
    public Point getPosition() {
        return super.getPosition();
    }

    @Override
    protected double getRadius() {
        // The value is 19 at every zoom, unlike SlopeHandle's radius, which grows with scale.
        return 12.0 * 1d + 7.0;
    }

    @Override
    protected double getHeight() {
        return -7.0;
    }

    @Override
    protected float getRotation() {
        return 90f + ((IRotatable) editable).getRotation();
    }
}
