/*
 * Figure for a node where conveyor ends meet. update rounds the location, rebuilds the conveyor
 * ends and their base segments from the model, builds the outline path and derives the bounds from
 * it, then creates the line and fill colors. The static helpers build outlines from the segment
 * ends. Two or more ends produce a rounded path joining each end to the next. Zero or one end
 * produces a polygon: a square, or a cap built from tangent points. dispose releases the path and
 * both colors.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.IConveyorNodeWithDiameter;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.objectmodel.support.ConveyorEnd;
import com.miremex.objectmodel.support.SegmentEnd;
import com.miremex.ui.RoadSegment;
import com.miremex.ui.CoordinateRounder;
import com.miremex.util.EclipseGeometry;
import com.miremex.util.EclipsePrecisionPointList;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class AbstractConveyorNodeFigure<T extends AbstractConveyorNode> extends AbstractFigure implements Disposable {

    private static final int DEFAULT_SIZE = 10;

    protected T model;

    protected FigureColor lineColor = new FigureColor();
    protected FigureColor fillColor = new FigureColor();

    /**
     * Outline in node-local coordinates, built by createOutline in update and disposed and
     * replaced on every update. It is null until the first update.
     */
    protected Path swtPath;

    /**
     * Rebuilt from the model on every update; the order of the ends decides which neighbours are
     * joined in the outline.
     */
    protected List<ConveyorEnd> roadEnds = new ArrayList<>();
    protected List<RoadSegment> baseSegments = new ArrayList<>();

    public AbstractConveyorNodeFigure(T model) {
        super(model);
        this.model = model;
    }


    private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet(new String[]{
            "x", "y", "Line Width", "Line Color", "Line Style", "Fill Color"
    });

    @Override
    public Set<String> getRelevantProperties() {
        return RELEVANT_PROPERTIES;
    }

    /**
     * Collects a dotted line from the origin to each end's point into a single path and strokes it
     * once. One PrecisionPoint is reused for every conversion.
     */
    protected void drawCenterLines(Graphics g) {
        g.setLineWidth(0);
        g.setLineStyle(SWT.LINE_DOT);

        Path p = new Path(null);
        PrecisionPoint point = new PrecisionPoint();
        roadEnds.forEach(roadEnd -> {
            p.moveTo(0, 0);
            GPrecisionPoint basePoint = roadEnd.getPoint();
            DrawUtilities.pathLineTo(p, EclipseGeometry.fromPoint(point, basePoint));
        });
        g.drawPath(p);
        p.dispose();
    }

    @Override
    public void update() {
        // Rounding comes first because the bounds below are translated by location.
        CoordinateRounder.roundCoordinates(model, location);
        roadEnds.clear();
        MaterialUtilities.createConveyorEnds(model, roadEnds);

        baseSegments.clear();
        for (SegmentEnd segmentEnd : roadEnds) {
            baseSegments.addAll(segmentEnd.createBaseSegments());
        }

        // The previous path is disposed before it is replaced, so only one native path is held at
        // a time.
        Utilities.dispose(swtPath);

        swtPath = createOutline();
        // Path bounds are in local coordinates and are shifted to the node location afterwards.
        Utilities.findBoundsOfPath(bounds, swtPath);
        bounds.translate(location);

        lineColor.createColor(this, model.getLineColor(), model.getLineMaterial());
        fillColor.createColor(this, model.getFillColor(), model.getFillMaterial());
    }

    /**
     * Default outline at scale 1.
     */
    protected Path createOutline() {
        return createRoundedOutline(model, roadEnds, 1);
    }

    /**
     * Creates a rounded outline path for the given segment ends.
     */
    public static Path createRoundedOutline(
            AbstractConveyorNode presentation,
            List<? extends SegmentEnd<?>> roadEnds, double scale
    ) {
        Path p = new Path(null);
        // With zero or one end, the polygon outline is turned into a path: a move to the first
        // point, then lines to the rest.
        if (roadEnds.size() <= 1) {
            PointList polygonOutline = createPolygonOutline(presentation, roadEnds, new EclipsePrecisionPointList());
            PrecisionPoint point = new PrecisionPoint();

            for (int i = 0; i < polygonOutline.size(); i++) {
                polygonOutline.getPoint(point, i);
                if (i == 0) {
                    DrawUtilities.pathMoveTo(p, point);
                } else {
                    DrawUtilities.pathLineTo(p, point);
                }
            }

            return p;
        }

        // Each end contributes its base segments plus its right-side segments towards the next
        // end. The modulo wraps the last end to the first, so with 3 ends the joins are 0→1, 1→2
        // and 2→0.
        List<RoadSegment> segments = new ArrayList<>();
        for (int i = 0, roadEndsSize = roadEnds.size(); i < roadEndsSize; i++) {
            SegmentEnd segmentEnd = roadEnds.get(i);
            SegmentEnd nextSegmentEnd = roadEnds.get((i + 1) % roadEndsSize);
            segments.addAll(segmentEnd.createBaseSegments());
            segments.addAll(segmentEnd.createRightSideSegments(nextSegmentEnd));
        }

        DrawUtilities.addSegmentsToPath(p, segments, 1);
        return p;
    }

    /**
     * Appends the outline points to pointList and returns it. presentation1 supplies the diameter
     * only when there are no ends. presentation supplies the scale, and the diameter when there is
     * one end.
     */
    public static PointList createPolygonOutline(
            AbstractConveyorNode presentation1,
            AbstractConveyorNode presentation,
            List<? extends SegmentEnd<?>> roadEnds,
            PointList pointList
    ) {
        int size = roadEnds.size();
        // For each end, the list gets its right end point followed by the next end's left end
        // point, wrapping at the end, so 3 ends give 6 points.
        if (size > 1) {
            int roadEndsSize = roadEnds.size();
            for (int i = 0; i < roadEndsSize; i++) {
                PrecisionPoint firstPoint = EclipseGeometry.fromPoint(
                        roadEnds.get(i).getRightEndPoint()
                );
                PrecisionPoint nextPoint = EclipseGeometry.fromPoint(
                        roadEnds.get((i + 1) % roadEndsSize).getLeftEndPoint()
                );
                pointList.addPoint(firstPoint);
                pointList.addPoint(nextPoint);
            }
        } else if (size == 1) {
            SegmentEnd edge = roadEnds.get(0);
            double diameter = getDiameterOrDefault(
                    presentation,
                    presentation,
                    edge.getWidth() * 2
            );
            GPrecisionPoint rightEndPoint = edge.getRightEndPoint();
            PrecisionPoint point1 = EclipseGeometry.fromPoint(rightEndPoint);
            PrecisionPoint point2 = EclipseGeometry.fromPoint(
                    edge.getTangentPoint(rightEndPoint, diameter)
            );
            GPrecisionPoint leftEndPoint = edge.getLeftEndPoint();
            PrecisionPoint point3 = EclipseGeometry.fromPoint(leftEndPoint);
            PrecisionPoint point4 = EclipseGeometry.fromPoint(
                    edge.getTangentPoint(leftEndPoint, diameter)
            );

            CoordinateRounder.addPoints(
                    pointList,
                    point1, point2, point4, point3
            );
        } else {
            // The cast applies before halving, so a diameter of 15.8 gives half 7 and a 14×14
            // square centred on the origin. Without a diameter the side is 10.
            int half = (int) getDiameterOrDefault(presentation1, presentation, 10) / 2;
            int[] points = {-half,-half, -half,half, half,half, half,-half};
            PointList rectangle = new PointList(points);
            pointList.addAll(rectangle);
        }
        return pointList;
    }

    /**
     * Convenience form that uses one presentation for both roles.
     */
    public static PointList createPolygonOutline(
            AbstractConveyorNode presentation,
            List<? extends SegmentEnd<?>> roadEnds,
            PointList pointList
    ) {
        return createPolygonOutline(presentation, presentation, roadEnds, pointList);
    }

    /**
     * Returns the diameter in pixels only when presentation1 has a diameter and presentation has a
     * scale; otherwise it returns defaultValue.
     */
    private static double getDiameterOrDefault(
            AbstractConveyorNode presentation1,
            AbstractConveyorNode presentation, double defaultValue
    ) {
        if (presentation1 instanceof IConveyorNodeWithDiameter) {
            if (ScaleUtilities.getScale(presentation) != null) {
                IUnitValue<Double, LengthUnits> diameter = ((IConveyorNodeWithDiameter) presentation1).getDiameter();
                return ScaleUtilities.toPixels(presentation, diameter);
            } else {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    @Override
    public void dispose() {
        Utilities.dispose(swtPath);
        lineColor.dispose();
        fillColor.dispose();
    }
}
