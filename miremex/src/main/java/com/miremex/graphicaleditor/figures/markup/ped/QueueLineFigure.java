/*
 * Draws a queue line as a dotted path along the model's segments plus direction arrows, in the
 * queue colour. update builds the path at the current zoom and keeps it until the next update,
 * zoom change or dispose, each of which releases it; paintFigure scales by 1 / zoom to draw that
 * zoomed path back in model units. Nothing is drawn while lineColor is null, and the hit test
 * reports no hit when the queue colour is null.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueLine;
import com.miremex.ui.RoadSegmentUtilities;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;

public class QueueLineFigure extends AbstractShapeFigure implements ZoomListener {
    private QueueLine queueLine;
    /**
     * Current zoom factor, set by zoomChanged; starts at 1.
     */
    private double zoom = 1;
    /**
     * Segment path in zoomed coordinates, owned by this figure.
     */
    private org.eclipse.swt.graphics.Path path;


    private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{"x", "y", "pointlist changed", "Rotation"});

    public QueueLineFigure(QueueLine queueLine) {
        super(queueLine);
        this.queueLine = queueLine;
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    protected void paintFigure(Graphics g) {
        g.translate((float) queueLine.getX(), (float) queueLine.getY());
        g.scale(1 / zoom);
        g.setAntialias(SWT.ON);

        if (lineColor != null) {
            LineAttributes lineAttributes = new LineAttributes(queueLine.getLineWidth());
            lineAttributes.join = SWT.JOIN_BEVEL;
            lineAttributes.style = SWT.LINE_DOT;
            g.setLineAttributes(lineAttributes);
            g.setForegroundColor(lineColor);
            g.setAlpha(lineColorAlpha);
            g.drawPath(path);

            g.setLineJoin(SWT.JOIN_ROUND);
            g.setLineStyle(SWT.LINE_SOLID);
            DrawUtilities.drawSegmentArrows(g, queueLine.getSegments(), zoom);
        }
    }

    @Override
    public void update() {

        // The previous path is released before a new one replaces it.
        if (path != null && !path.isDisposed())
            path.dispose();
        path = new org.eclipse.swt.graphics.Path(null);

        DrawUtilities.addSegmentsToPath(path, queueLine.getSegments(), zoom);

        float[] bounds = new float[4];
        // getBounds fills x, y, width and height of the path in zoomed units; dividing by zoom
        // brings them back to model units.
        path.getBounds(bounds);

        for (int i = 0; i < bounds.length; i++) {
            bounds[i] *= 1 / zoom;
        }
        // Padding is 4 divided by zoom plus half the line width. Example: zoom 2, line width 2: a
        // path x of 20 becomes 10, padding is 2 + 1 = 3, so the left edge is 7 before moving by
        // (x, y).
        final float expand = (float) (4 / zoom + queueLine.getLineWidth() / 2);
        final double xLeft = bounds[0] - expand;
        final double xRight = bounds[0] + bounds[2] + expand;
        final double yTop = bounds[1] - expand;
        final double yBottom = bounds[1] + bounds[3] + expand;
        double[] points = {xLeft, yTop, xRight, yTop, xRight, yBottom, xLeft, yBottom};
        Utilities.translatePoints(points, queueLine.getX(), queueLine.getY());
        // this.bounds is the figure's bounds; the local array above shadows it.
        Utilities.findBoundsOfPoints(this.bounds, points);

        createLineColor(getQueueColor());
    }

    private Integer getQueueColor() {
        // A reversed queue takes its reverse colour.
        return queueLine.isReversed() ? Utilities.getReverseQueueCololr(queueLine) : Utilities.getQueueCololr(queueLine);
    }


    @Override
    public boolean containsPoint(double x, double y, int expand) {
        // Tolerance is expand plus half the line width.
        double e = expand + queueLine.getLineWidth() / 2;
        Integer qColor = getQueueColor();
        return qColor != null ? RoadSegmentUtilities.isPointNearSegments(queueLine, x, y, e) : false;
    }

    @Override
    public void zoomChanged(double zoom) {
        this.zoom = zoom;
        // Rebuilding at once keeps the cached path and bounds matched to the new zoom.
        update();
    }

    @Override
    public void dispose() {
        super.dispose();
        if(path != null && !path.isDisposed())
            path.dispose();
    }
}
