/*
 * Adapts AttractorHandle for area markups: the radius grows with zoom, and for sloped areas the
 * position is shifted by the slope vector. For rectangle nodes that vector is turned by the node's
 * rotation, and the handle's rotation gains the slope's Z angle.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;

public class SlopeHandle extends AttractorHandle {

    public SlopeHandle(IEditable handledFigure) {
        super(handledFigure);
    }

    @Override
    protected double getHeight() {
        return 7;
    }

    @Override
    protected double getRadius() {
        // At scale 2 the radius is 30.
        return 15d * scale;
    }

    /**
     * Offset of the {@link SlopeHandle} along the slope of the area, rotated
     * together with a rectangular node.
     */
    @Override
    protected double[] getPositionDiff() {
        final OMAbstractModelElement model = editable.getModel();
        // A model that is not an area markup, or an area that is not sloped, gives a zero shift.
        if (model instanceof AbstractAreaMarkup) {
            final AbstractAreaMarkup node = (AbstractAreaMarkup) model;
            if (node.isSloped()) {
                final double dx = node.getSlope().getSlopeX();
                final double dy = node.getSlope().getSlopeY();
                final double[] positionDiff = new double[]{dx, dy};
                
                // The rotation starts at 0, so only RectangleNode models have the slope vector
                // turned; other sloped areas use (dx, dy) as it is.
                float rotation = 0;
                
                final OMAbstractModelElement modelOfItem = editable.getModel();
                if (modelOfItem instanceof RectangleNode) {
                    final RectangleNode slopableModel = (RectangleNode) modelOfItem;
                    rotation += slopableModel.getRotation();
                }
                
                // With rotation 0 the shift stays (dx, dy).
                Utilities.rotatePoints(positionDiff, rotation, 0, 0);
                
                return positionDiff;
            }
        }
        return new double[]{0.0, 0.0};
    }

    /**
     * Rotation of the {@link SlopeHandle}, including the slope angle of a
     * rectangular node.
     */
    @Override
    protected float getRotation() {
        float rotation = super.getRotation();
        
        final OMAbstractModelElement modelOfItem = editable.getModel();
        if (modelOfItem instanceof RectangleNode) {
            final RectangleNode slopableModel = (RectangleNode) modelOfItem;
            // Only RectangleNode models add the slope's Z angle on top of the inherited rotation.
            rotation += slopableModel.getSlope().getAngleZ();
        }
        
        return rotation;
    }

}
