/*
 * Draws a serpentine queue from a point list in triples, a centre point then two side points:
 * belts run along each side between consecutive triples, small round posts mark their ends, and a
 * dashed line joins the centre points. update sets the belt colour, the bounds and an outline
 * polygon of the side points, which containsPoint tests against. Points are relative to the
 * model's (x, y). paintFigure disposes the paths it builds on each call.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.PathwayUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;
import com.miremex.util.EclipseGeometry;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class QueueSerpentineFigure extends AbstractShapeFigure {
    private QueueSerpentine queueSerpentine;
    /**
     * Closed polygon in serpentine-local coordinates built by update; containsPoint needs it set.
     */
    private PointList outline;
    private Path beltPath;
    private Path barrierPath;

    private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{
        "x", "y", "pointlist changed", "Belt Barrier Color", "Rotation"
    });

    public QueueSerpentineFigure(QueueSerpentine queueSerpentine) {
        super(queueSerpentine);
        this.queueSerpentine = queueSerpentine;
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    protected void paintFigure(Graphics g) {
        g.setAntialias(SWT.ON);
        g.translate((float) queueSerpentine.getX(), (float) queueSerpentine.getY());
        PointList pointList = EclipseGeometry.proxyToOMPointList(queueSerpentine.getPointList());

        final PrecisionPoint points[] = new PrecisionPoint[6];
        for (int j = 0; j < points.length; j++) points[j] = new PrecisionPoint();
        final PointList dotsList = new PointList();
        Path beltPath = new Path(null);
        Path barrierPath = new Path(null);

        // For each pair of consecutive triples (points 3i to 3i + 5), belts go 1 to 4 and 2 to 5
        // with a post at each belt end, and centre 3i is kept for the dashed line, plus the last
        // centre on the final step. Shared posts are added twice; fewer than two triples draws no
        // belts and leaves dotsList empty.
        for (int i = 0; i < pointList.size() / 3 - 1; i++) {
            for (int j = 0; j < points.length; j++)
                pointList.getPoint(points[j], 3 * i + j);
            DrawUtilities.pathMoveTo(beltPath, points[1]);
            DrawUtilities.pathLineTo(beltPath, points[4]);
            DrawUtilities.pathMoveTo(beltPath, points[2]);
            DrawUtilities.pathLineTo(beltPath, points[5]);
            addDot(barrierPath, points[1]);
            addDot(barrierPath, points[2]);
            addDot(barrierPath, points[4]);
            addDot(barrierPath, points[5]);
            dotsList.addPoint(points[0]);
            if (i == pointList.size() / 3 - 2)
                dotsList.addPoint(points[3]);
        }

        g.setLineStyle(SWT.LINE_SOLID);
        g.setLineJoin(SWT.JOIN_BEVEL);
        g.setLineWidth(2);
        // Without a belt colour the belts and posts are skipped, but the centre line is still
        // drawn.
        if (lineColor != null) {
            g.setBackgroundColor(lineColor);
            g.setForegroundColor(lineColor);
            g.drawPath(beltPath);
            // Posts are filled and then stroked, so each shows as a solid dot with a 2-unit
            // outline.
            g.fillPath(barrierPath);
            g.drawPath(barrierPath);
        }

        Path dots = new Path(null);
        // The centre line is built by addSmoothPolyline with the radius PathwayUtilities.getRadius
        // derives from the point list.
        DrawUtilities.addSmoothPolyline(dots, dotsList, PathwayUtilities.getRadius(pointList, 0), false);
        g.setForegroundColor(ColorConstants.black);
        g.setAlpha(getAlpha());
        g.setLineStyle(SWT.LINE_CUSTOM);
        g.setLineDash(new int[]{5, 5});
        g.setLineWidth(1);
        g.drawPath(dots);

        dots.dispose();
        barrierPath.dispose();
        beltPath.dispose();
    }

    private void addDot(Path path, PrecisionPoint A) {
        // Posts are circles of radius 1 centred on the point, each added as its own closed arc.
        final float r = 1;
        path.addArc((float) A.preciseX() - r, (float) A.preciseY() - r, 2.0f * r, 2.0f * r, 0, 360.0f);
    }

    @Override
    public void update() {
        // Colour first, then bounds from the relative points moved by (x, y) and padded by 5.
        createLineColor(queueSerpentine.getBeltBarrierColor());
        PointList pointList = EclipseGeometry.proxyToOMPointList(queueSerpentine.getPointList());
        Utilities.findBoundsOfPoints(bounds, pointList);
        bounds.translate(queueSerpentine.getX(), queueSerpentine.getY());
        bounds.expand(5, 5);

        outline = new PointList();
        // First side points forward, then second side points backward: for three triples the
        // outline is 1, 4, 7, 8, 5, 2.
        for (int i = 0; i < pointList.size() / 3; i++)
            outline.addPoint(pointList.getPoint(3 * i + 1));
        for (int i = pointList.size() / 3 - 1; i >= 0; i--)
            outline.addPoint(pointList.getPoint(3 * i + 2));
    }

    @Override
    public boolean containsPoint(double x, double y, int expand) {
        PrecisionPoint point = new PrecisionPoint(x - queueSerpentine.getX(), y - queueSerpentine.getY());
        PrecisionPoint nearPoint = new PrecisionPoint();
        // Hit when within expand of the outline's border or inside it, the point having been moved
        // into local coordinates.
        return Utilities.polygonBorderContains(point, outline, nearPoint, expand) ||
            outline.polygonContainsPoint(point.x, point.y);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Each path field is released only when set.
        if (beltPath != null)
            beltPath.dispose();
        if (barrierPath != null)
            barrierPath.dispose();
    }
}
