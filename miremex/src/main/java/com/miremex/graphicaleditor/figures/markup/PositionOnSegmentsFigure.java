/*
 * Draws a position marker for an element that has an offset: a circle at the element's point, a
 * short line through it, and marks at both line ends. update() computes the position, a normal,
 * the two line ends and the bounds, and paintFigure only reads these cached points. When the
 * element's parent is a segment model, the point is placed on the segment at the element's offset.
 * In that case the line follows the segment's normal and is lengthened by half the segment width.
 * zoomChanged keeps zoom at 1 or above and recomputes, so the extra length shrinks as the view
 * zooms in.
 */
package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.RoadPointUtilities;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class PositionOnSegmentsFigure<T extends OMAbstractGraphicalElement & IOffset> extends AbstractFigure implements ZoomListener {

    private T element; // points to the item owning this figure
    private ISegmentModel segment;
    /**
     * Kept at 1.0 or above by zoomChanged, because update and paintFigure divide by it.
     */
    private double zoom = 1.0d;

    private PrecisionPoint position = new PrecisionPoint();
    private PrecisionPoint start = new PrecisionPoint();
    private PrecisionPoint end = new PrecisionPoint();
    /**
     * Default normal (0, 1) gives a vertical line when the parent is not a segment.
     */
    private Vector normal = new Vector(0.0, 0.0);

    private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "Offset");

    public PositionOnSegmentsFigure(T element) {
        super(element);
        this.element = element;
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        graphics.setAntialias(SWT.ON);
        graphics.setAlpha(getAlpha());

        float circleRadius = 2.0f;
        float lineWidth = 1.0f;
        if (segment != null) {
            float segmentWidth = (float) Utilities.getWidth((OMAbstractModelElement) segment);
            // The circle radius is a quarter of the segment width. For example, width 20 gives
            // radius 5 and line width min(2, 1) = 1.
            circleRadius = (float) ((segmentWidth / 2.0) / 2.0);
            lineWidth = Math.min(2.0f, segmentWidth / 20.0f);
        }
        graphics.setLineWidthFloat(lineWidth);

        // The circle and the cross line share one path and the end marks use a second one. Both
        // SWT paths are disposed after drawing.
        Path path = new Path(null);
        path.addArc((float) position.preciseX() - circleRadius,
                (float) position.preciseY() - circleRadius, 2.0f * circleRadius, 2.0f * circleRadius, 0.0f, 360.0f);
        DrawUtilities.pathMoveTo(path, start);
        DrawUtilities.pathLineTo(path, end);

        Path path2 = new Path(null);
        // The marks shrink with zoom. Zoom 1 gives size 3 and zoom 4 gives 1.5.
        double markSize = 1.0 + 2.0 / zoom;
        DrawUtilities.addMark(path2, start, end, markSize);
        DrawUtilities.addMark(path2, end, start, markSize);

        graphics.drawPath(path);
        graphics.drawPath(path2);
        path2.dispose();
        path.dispose();
    }

    @Override
    public void update() {
        // The base half-length is 8 at zoom 1 and 2 at zoom 4.
        double half = 8.0 / zoom;

        position.setPreciseLocation(element.getX(), element.getY());

        normal.x = 0.0;
        normal.y = 1.0;

        // check if element's parent is a segment
        if (element.getParent() instanceof ISegmentModel) {
            // Stored so that paintFigure can size the circle and line from the segment width.
            segment = (ISegmentModel) element.getParent();
            CoordinateRounder.adjustPoint((OMAbstractGraphicalElement) segment, position);
            double width = Utilities.getWidth((OMAbstractModelElement) segment);
            RoadPointUtilities.placeAtOffset(segment, position, element.getOffset());
            normal = RoadPointUtilities.getNormalAtOffset(segment, element.getOffset());
            // With width 10 at zoom 1, half becomes 8 + 5 = 13.
            half += width / 2.0d;
        }

        start.setPreciseLocation(position);
        end.setPreciseLocation(position);
        // Start and end are moved the same distance in opposite directions along the normal, so
        // the position stays at the middle of the line.
        CoordinateRounder.movePoint(start, normal, half);
        CoordinateRounder.movePoint(end, normal, -half);

        bounds.setLocation(position);
        bounds.setPreciseHeight(0.0);
        bounds.setPreciseWidth(0.0);
        // The bounds start as an empty rectangle at the position. They grow by half the
        // start-to-end distance plus 5 on each side, to leave room for the circle and marks. A
        // distance of 26 gives 18.
        double half2 = ((start.getDistance(end) / 2.0) + 5.0);
        bounds.expand(half2, half2);
    }

    @Override
    public void zoomChanged(double newZoom) {
        this.zoom = Math.max(1.0, newZoom);
        update();
    }
}
