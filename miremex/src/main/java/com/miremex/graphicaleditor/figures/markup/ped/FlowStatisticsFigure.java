/*
 * Draws a flow-statistics marker as a dashed segment from the model's (x, y) to (x + dX, y + dY),
 * with solid marks at the ends and arrow heads at its midpoint for the flow direction. update
 * caches the two endpoints and pads bounds around them, and containsPoint relies on both, so
 * update must run before hit testing. paintFigure reads the model directly and disposes the paths
 * it builds on each call.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;
import com.miremex.ui.CoordinateRounder;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;

public class FlowStatisticsFigure extends AbstractShapeFigure {
    private FlowStatistics flowStatistics;
    /**
     * Segment endpoints as x0, y0, x1, y1, filled by update and read by containsPoint.
     */
    double[] endpoints = new double[4]; // for hit testing

    public FlowStatisticsFigure(FlowStatistics flowStatistics) {
        super(flowStatistics);
        this.flowStatistics = flowStatistics;
    }

    private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{
        "x", "y", "dX", "dY", "FlowStatistics Direction", "Line Color"});

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }


    @Override
    protected void paintFigure(Graphics g) {
        g.setAntialias(SWT.ON);

        //draw spotline
        LineAttributes la = new LineAttributes(2.0f);
        la.style = SWT.LINE_CUSTOM;
        la.dash = new float[]{6.0f, 2.0f};
        g.setLineAttributes(la);

        if (lineColor != null) {
            g.setForegroundColor(lineColor);
        }

        PrecisionPoint pA = new PrecisionPoint(flowStatistics.getX(), flowStatistics.getY());
        PrecisionPoint pB = new PrecisionPoint(flowStatistics.getX() + flowStatistics.getDX(),
            flowStatistics.getY() + flowStatistics.getDY());

        Path path = new Path(null);
        DrawUtilities.pathMoveTo(path, pA);
        DrawUtilities.pathLineTo(path, pB);

        g.drawPath(path);
        path.dispose();

        //draw pedestrians's direction
        g.setLineWidth(2);
        g.setLineStyle(SWT.LINE_SOLID);

        Path p = new Path(null);
        // addMark is called with both point orders, so each end of the segment is treated alike.
        DrawUtilities.addMark(p, pA, pB);
        DrawUtilities.addMark(p, pB, pA);
        // left points the arrow from B back toward A, right from A toward B, and both adds one of
        // each; any other direction adds no arrow.
        switch (flowStatistics.getDirection()) {
            case left:
                addArrowHead(p, pB, pA);
                break;
            case right:
                addArrowHead(p, pA, pB);
                break;
            case both:
                addArrowHead(p, pA, pB);
                addArrowHead(p, pB, pA);
                break;
        }

        g.drawPath(p);
        p.dispose();
    }

    /**
     * Adds to the given path an arrow at the middle between the two given points;
     * its direction depends on the order of the points.
     */
    private void addArrowHead(Path path, PrecisionPoint a, PrecisionPoint b) {
        Vector v = CoordinateRounder.getUnitVector(a, b, 1.0);
        // v is the unit direction from a to b and c the midpoint; p1 (tip) lies 12 ahead of c, p2
        // (tail) 12 behind, and the head's base p3 6 ahead, with pA and pB 4 to either side along
        // (-v.y, v.x). Example: a = (0, 0), b = (100, 0) gives c = (50, 0), p1 = (62, 0), p2 =
        // (38, 0), pA = (56, 4), pB = (56, -4).
        PrecisionPoint c = new PrecisionPoint(a.preciseX() + b.preciseX(), a.preciseY() + b.preciseY());
        c.scale(0.5);
        double arrowLength = 6.0;
        double arrowHeadLength = 4.0;
        double extra = 6.0;

        PrecisionPoint p1 = new PrecisionPoint(c);
        p1.translate(v.x * (arrowLength + extra), v.y * (arrowLength + extra));
        PrecisionPoint p2 = new PrecisionPoint(c);
        p2.translate(-v.x * (arrowLength + extra), -v.y * (arrowLength + extra));
        PrecisionPoint p3 = new PrecisionPoint(c);
        p3.translate(v.x * arrowLength, v.y * arrowLength);
        PrecisionPoint pA = new PrecisionPoint(p3);
        pA.translate(-v.y * arrowHeadLength, v.x * arrowHeadLength);
        PrecisionPoint pB = new PrecisionPoint(p3);
        pB.translate(v.y * arrowHeadLength, -v.x * arrowHeadLength);

        // The head is the V pA, p1, pB; moveTo then starts a separate shaft from the tip back to
        // p2.
        path.moveTo((float) pA.preciseX(), (float) pA.preciseY());
        path.lineTo((float) p1.preciseX(), (float) p1.preciseY());
        path.lineTo((float) pB.preciseX(), (float) pB.preciseY());
        path.moveTo((float) p1.preciseX(), (float) p1.preciseY());
        path.lineTo((float) p2.preciseX(), (float) p2.preciseY());
    }

    @Override
    public void update() {
        // Margin of 22 on each side, so strokes drawn beside the line, such as arrow heads
        // reaching 4 units off it, stay inside bounds.
        final double expand = 22;
        //calculate the bounding box
        endpoints[0] = flowStatistics.getX();
        endpoints[1] = flowStatistics.getY();
        endpoints[2] = flowStatistics.getX() + flowStatistics.getDX();
        endpoints[3] = flowStatistics.getY() + flowStatistics.getDY();
        Utilities.findBoundsOfPoints(bounds, endpoints);

        bounds.x -= expand;
        bounds.y -= expand;
        bounds.width += 2 * expand;
        bounds.height += 2 * expand;

        // create the line color
        createLineColor(flowStatistics.getLineColor());
    }

    public boolean containsPoint(int x, int y) {
        return containsPoint(x, y, 0);
    }

    @Override
    public boolean containsPoint(double ix, double iy, int expand) {
        // Quick rejection against bounds grown by expand, in integer coordinates, before the exact
        // distance test.
        if (!bounds.getExpanded(expand, expand).contains(Utilities.doubleToInteger(ix), Utilities.doubleToInteger(iy)))
            return false;
        double dx = endpoints[2] - endpoints[0];
        double dy = endpoints[3] - endpoints[1];
        // d is the cross product of the segment direction with the vector from the first endpoint
        // to the point, so d squared over length squared is the squared distance to the line.
        // Example: endpoints (0, 0) and (10, 0), point (5, 3): d = 30 and 900 / 100 = 9, a hit
        // once expand is at least 3.
        double d = ((dx * iy - dy * ix) + (endpoints[0] * endpoints[3] - endpoints[2] * endpoints[1]));
        // The line is unbounded, so only the bounds check limits hits past the ends. A zero-length
        // segment gives 0 / 0, which is NaN and never compares true.
        return (d * d / (dx * dx + dy * dy)) <= expand * expand ? true : false;
    }
}
