/*
 * Draws a pathway whose point list comes in triples: a centre point followed by two side points.
 * update builds the bounds and an outline polygon from the side points; paintFigure draws a dashed
 * centre line and solid cross lines and fills that outline, and containsPoint tests against it.
 * Points are relative to the model's (x, y), so painting translates by it and hit testing
 * subtracts it.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.util.EclipseGeometry;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class PathwayFigure extends AbstractShapeFigure {
    private final static Set<String> relevantProperties = Utilities.createHashSet(new String[]{
        "x", "y", "pointlist changed", "Line Color", "Shape Draw Mode"
    });

    private Pathway pathway;
    /**
     * Closed polygon in pathway-local coordinates, rebuilt by update; paintFigure and
     * containsPoint both need it set.
     */
    private PointList outline;

    public PathwayFigure(Pathway p) {
        super(p);
        pathway = p;
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }


    @Override
    public void update() {
        // Bounds come from the relative points, moved into place by (x, y) and padded by 5.
        PointList pointList = EclipseGeometry.proxyToOMPointList(pathway.getPointList());
        Utilities.findBoundsOfPoints(bounds, pointList);
        bounds.translate(pathway.getX(), pathway.getY());
        bounds.expand(5, 5);

        outline = new PointList();
        // First side points forward, then second side points backward, closing the ring: with
        // three triples (points 0 to 8) the outline is 1, 4, 7, 8, 5, 2. Points beyond the last
        // full triple are ignored.
        for (int i = 0; i < pointList.size() / 3; i++)
            outline.addPoint(pointList.getPoint(3 * i + 1));
        for (int i = pointList.size() / 3 - 1; i >= 0; i--)
            outline.addPoint(pointList.getPoint(3 * i + 2));

        createLineColor(pathway.getLineColor());
    }

    @Override
    protected void paintFigure(Graphics g) {
        g.setAntialias(SWT.ON);
        g.translate((float) pathway.getX(), (float) pathway.getY());
        PointList pointList = EclipseGeometry.proxyToOMPointList(pathway.getPointList());
        PrecisionPoint points[] = new PrecisionPoint[6];
        for (int j = 0; j < points.length; j++) points[j] = new PrecisionPoint();

        // Each step reads two consecutive triples, points 3i to 3i + 5; fewer than two triples
        // draws no lines.
        for (int i = 0; i < pointList.size() / 3 - 1; i++) {
            for (int j = 0; j < points.length; j++)
                pointList.getPoint(points[j], 3 * i + j);

            g.setForegroundColor(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
            g.setAlpha(getAlpha());
            g.setLineStyle(SWT.LINE_CUSTOM);
            g.setLineDash(new int[]{5, 5});
            g.setLineWidth(1);
            // Dashed black centre line from this triple's centre to the next one's.
            g.drawLine(points[0], points[3]);

            if (lineColor != null)
                g.setForegroundColor(lineColor);
            else
                g.setForegroundColor(Display.getDefault().getSystemColor(SWT.COLOR_RED));
            g.setLineStyle(SWT.LINE_SOLID);
            g.setLineWidth(2);
            // Cross line between the current triple's two side points; the last step also draws
            // the final triple's, points 4 and 5.
            g.drawLine(points[1], points[2]);

            if (i == pointList.size() / 3 - 2)
                g.drawLine(points[4], points[5]);
        }


        // The grey fill alpha is at most 70, even when the figure alpha is higher.
        final int opacity = Math.min(getAlpha(), 70);
        final Color bgColor = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);

        g.setAlpha(opacity);
        g.setBackgroundColor(bgColor);
        g.fillPolygon(outline);
    }

    @Override
    public boolean containsPoint(double x, double y, int expand) {
        PrecisionPoint point = new PrecisionPoint(x - pathway.getX(), y - pathway.getY());
        PrecisionPoint nearPoint = new PrecisionPoint();
        // Hit when within expand of the outline's border or inside it, the point having been moved
        // into pathway-local coordinates.
        boolean b = Utilities.polygonBorderContains(point, outline, nearPoint, expand) ||
            outline.polygonContainsPoint(point.x, point.y);
        return b;
    }

}
