/*
 * Draws a GIS route as an open polyline whose points are relative to the figure's x/y. It is
 * clipped to the map borders and never filled. Hit testing counts only points within tolerance of
 * the line, and when a map is present only points inside the map bounds.
 */
package com.miremex.graphicaleditor.figures.markup.gis;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

public class GISRouteFigure extends AbstractPointableGISFigure<GISRoute> {

    public GISRouteFigure(GISRoute presentation) {
        super(presentation);
    }

    private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet(new String[]{
            "x", "y", "Line Width", "Line Color", "Line Style", "Fill Color", "pointlist changed", "Rotation"
    });

    @Override
    public Set<String> getRelevantProperties() {
        return RELEVANT_PROPERTIES;
    }

    @Override
    protected void paintFigure(Graphics g) {
        clipGisBorders(g);

        g.setAntialias(SWT.ON);

        // The points are local to getX/getY; containsPoint applies the matching offset.
        g.translate((float) getX(), (float) getY());

        // draw line
        drawLine(g);
    }

    @Override
    protected void drawShape(Graphics g) {
        g.drawPolyline(points);
    }

    /**
     * After the map-bounds check the point is made local and truncated to int. Only nearness to
     * the line counts, so the area enclosed by a bent route is not a hit.
     */
    @Override
    public boolean containsPoint(double x, double y, int tolerance) {
        if (getGISMap() != null && !gisBounds.contains(x, y)) {
            return false;
        }
        x -= getX();
        y -= getY();
        return points.polylineContainsPoint((int) x, (int) y, tolerance);
    }

}
