/*
 * Draws a GIS region as a closed polygon whose points are stored relative to the figure's x/y. The
 * fill comes from a material pattern, a fill color, or half-transparent gray for temp figures, and
 * the outline comes from the inherited drawLine. update closes the polygon by repeating the first
 * point. Hit testing counts points near the outline or inside the polygon, and when a map is
 * present only points within the map bounds.
 */
package com.miremex.graphicaleditor.figures.markup.gis;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class GISRegionFigure extends AbstractPointableGISFigure<GISRegion> {

    public GISRegionFigure(GISRegion presentation) {
        super(presentation);
    }

    /**
     * The first point is appended after super.update(), so points A,B,C become A,B,C,A and the
     * last edge returns to the start.
     */
    @Override
    public void update() {
        super.update();

        createFillColor(model.getFillColor());

        // add first point again to close the polygon
        points.addPoint(points.getFirstPoint());
    }

    private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet(new String[]{
            "x", "y", "Line Width", "Line Style", "Line Color", "Fill Color", "pointlist changed", "Rotation"
    });

    @Override
    public Set<String> getRelevantProperties() {
        return RELEVANT_PROPERTIES;
    }

    @Override
    protected void paintFigure(Graphics g) {
        clipGisBorders(g);

        g.setAntialias(SWT.ON);
        g.setLineWidth(1);

        // Points are local to getX/getY, so the same offset is subtracted in containsPoint.
        g.translate((float) getX(), (float) getY());

        MaterialEnum mat;
        int fillAlpha;
        Color fill;

        // Temp figures get gray at alpha 128 and never a material.
        if (isTempFigure()) {
            mat = null;
            fillAlpha = 128;
            fill = ColorConstants.gray;
        } else {
            mat = model.getFillMaterial();
            fill = fillColor;
            fillAlpha = fillColorAlpha;
        }

        // fill
        if (mat != null) {
            // A fill material takes precedence over the fill color.
            g.setBackgroundPattern(Utilities.getPatternForMaterial(mat, getAlpha()));
            fillShape(g);
        } else if (fill != null) {
            g.setBackgroundColor(fill);
            g.setAlpha(fillAlpha);
            fillShape(g);
        }

        // draw line
        drawLine(g);
    }

    @Override
    protected void drawShape(Graphics g) {
        if (drawOval) {
            g.drawOval(oval);
        } else {
            g.drawPolygon(points);
        }
    }

    /**
     * Nothing is filled in oval mode, so an oval region is only outlined.
     */
    private void fillShape(Graphics g) {
        if (!drawOval) {
            g.fillPolygon(points);
        }
    }

    /**
     * Coordinates are made local and truncated to int. A point counts as a hit if it is within
     * tolerance of the outline or inside the polygon.
     */
    @Override
    public boolean containsPoint(double x, double y, int tolerance) {
        if (getGISMap() != null && !gisBounds.contains(x, y)) {
            return false;
        }
        x -= getX();
        y -= getY();
        return points.polylineContainsPoint((int) x, (int) y, tolerance) || points.polygonContainsPoint((int) x, (int) y);
    }

}
