/*
 * Draws a GIS region preview as a closed polygon through the points prepared by the base class's
 * getBounds.
 */
package com.miremex.graphicaleditor.feedbacks.markup.gis;

import com.miremex.graphicaleditor.editable.markup.gis.EditableGISRegion;

import org.eclipse.draw2d.Graphics;

public class GISRegionFeedback extends AbstractPointableGISFeedback {
    public GISRegionFeedback(EditableGISRegion editable)
    {
        // The base class reads this field on every bounds and paint call.
        this.editable = editable;
    }

    @Override
    protected void drawPoints(Graphics graphics)
    {
        graphics.drawPolygon(points);
    }
}
