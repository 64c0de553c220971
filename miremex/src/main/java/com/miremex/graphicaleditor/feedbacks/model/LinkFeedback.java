/*
 * Draws the editing feedback for a link: a small dot at each hanging end, and, for an attached
 * link, a straight line or circular arc ending in an arrowhead. getBounds does all the geometry
 * and fills the shared fields points, radius, angle, arcStart, arcSweep, curveRotation,
 * scaledRadius and scaledArrowPoints. paintFigure only reads the values left by the last getBounds
 * call. A curvature that gives a radius under 1000 is drawn as an arc; any other is drawn as a
 * line trimmed at the source and target bounds.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.EditableLink;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class LinkFeedback extends AbstractFeedback {
    private EditableLink link;

    /**
     * Arrowhead triangle with its tip at the origin, pointing along +x; paintFigure moves and
     * rotates the origin to the link end before filling it.
     */
    private static final int[] arrowPoints = new int[] {
            -8, 3,
            0, 0,
            -8, -3
    };
    private int[] scaledArrowPoints = new int[arrowPoints.length];
    /**
     * Indices 0-3 hold the source and target ends and 4-5 the arc centre; getBounds fills them in
     * model units and leaves them multiplied by scale.
     */
    private double[] points = new double[8];
    /**
     * Direction from source to target in degrees, from atan2 in screen coordinates.
     */
    private float angle;
    private float arcSweep;
    private float arcStart;
    private float curveRotation;
    /**
     * Signed curvature offset from the link; its sign picks the side the arc bulges to, and zero
     * gives an infinite radius and so the line path.
     */
    private double distance;
    private double radius;
    private float scaledRadius;

    private static final Rectangle EMPTY_RECT = new Rectangle();

    public LinkFeedback(EditableLink link) {
        this.link = link;
    }

    @Override
    protected void paintFigure(Graphics g) {
        // The line path sets zero size when the trimmed ends cross, for example with overlapping
        // elements, so such a link shows nothing at all.
        if (bounds.height <= 0 || bounds.width <= 0) {
            return;
            // do not draw anything, if the bounds are empty
        }

        if (link.isSourceHanging()) {
            // Red marks an invalid placement; otherwise green shows the end is attached to an
            // element and white that it is free.
            if (wrong) {
                g.setBackgroundColor(ColorConstants.red);
            } else {
                g.setBackgroundColor(link.isSourceConnected() ? ColorConstants.green : ColorConstants.white);
            }
            Point sourcePoint = link.getSourcePoint();
            // The end point is in model units and is scaled to match the scaled coordinates used
            // for the rest of the drawing.
            sourcePoint.x = Utilities.getScaled(sourcePoint.x, scale);
            sourcePoint.y = Utilities.getScaled(sourcePoint.y, scale);
            // A 6-pixel dot centred on the end, filled and then outlined.
            g.fillOval(sourcePoint.x - 3, sourcePoint.y - 3, 6, 6);
            g.drawOval(sourcePoint.x - 3, sourcePoint.y - 3, 6, 6);
        }

        if (link.isTargetHanging()) {
            if (wrong) {
                g.setBackgroundColor(ColorConstants.red);
            } else {
                g.setBackgroundColor(link.isTargetConnected() ? ColorConstants.green : ColorConstants.white);
            }
            Point targetPoint = link.getTargetPoint();
            targetPoint.x = Utilities.getScaled(targetPoint.x, scale);
            targetPoint.y = Utilities.getScaled(targetPoint.y, scale);
            g.fillOval(targetPoint.x - 3, targetPoint.y - 3, 6, 6);
            g.drawOval(targetPoint.x - 3, targetPoint.y - 3, 6, 6);
        }

        if (!link.isHanging()) {
            // Same 1000 threshold as getBounds, so the drawn shape matches the computed bounds.
            if (radius < 1000.0) {
                // draw arc
                g.translate((int) Math.round(points[4]), (int) Math.round(points[5]));

                Path p = new Path(null);
                p.addArc(-scaledRadius, -scaledRadius, 2 * scaledRadius, 2 * scaledRadius, arcStart, arcSweep);
                g.drawPath(p);
                p.dispose();

                // Point on the circle where the trimmed arc ends at the target; the origin moves
                // there and turns by curveRotation, so the arrowhead follows the arc's tangent.
                double rad = Math.toRadians(-90.0 * Math.signum(distance) + curveRotation);
                g.translate((float) (scaledRadius * Math.cos(rad)), (float) (scaledRadius * Math.sin(rad)));
                g.rotate(curveRotation);
            } else {
                // draw line
                g.drawLine((int) Math.round(points[0]), (int) Math.round(points[1]), (int) Math.round(points[2]), (int) Math.round(points[3]));
                // Origin moves to the trimmed target end and turns by the link angle, so the arrow
                // tip lands on the line's end.
                g.translate((int) Math.round(points[2]), (int) Math.round(points[3]));
                g.rotate(angle);
            }
            if (link.getModel().getLineWidth() > 1) {
                // Arrow size grows linearly with line width as w/6 + 5/6, which is 1 at width 1;
                // widths 2 and 4 give 1.167 and 1.5.
                float arrowScale = link.getModel().getLineWidth() * 0.16666667F + 0.8333333F;
                g.scale(arrowScale, arrowScale);
            }
            // Fills the arrow in the line colour.
            g.setBackgroundColor(g.getForegroundColor());

            g.fillPolygon(scaledArrowPoints);
        }
    }

    @Override
    public Rectangle getBounds() {
        // p1 and p2 take either the element's connection point or the free end point, so a
        // half-attached link still has both ends.
        Point p1 = new Point();
        if (link.isSourceConnected()) {
            ConnectionHelper.findConnectablePoint(link.getModel().getSource(), p1);

        } else {
            p1 = link.getSourcePoint();
        }

        Point p2 = new Point();
        if (link.isTargetConnected()) {
            ConnectionHelper.findConnectablePoint(link.getModel().getTarget(), p2);
        } else {
            p2 = link.getTargetPoint();
        }

        points[0] = p1.x;
        points[1] = p1.y;
        points[2] = p2.x;
        points[3] = p2.y;

        distance = link.getDistance();
        angle = (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
        // Rotating by -angle lays the chord along the x axis, so the arc can be solved with the
        // chord horizontal.
        Utilities.rotatePoints(points, -angle, 0d, 0d);
        points[4] = (points[0] + points[2]) / 2.0;
        double distRadius = Math.abs(points[4] - points[0]);
        // deltaAngle is half the arc's central angle for a sagitta of |distance|, and radius is c
        // / sin(2*atan(s/c)) = (c*c + s*s) / (2s); a chord of 100 with distance 10 gives c 50,
        // deltaAngle 22.6 degrees and radius 130.
        double deltaAngle = 2.0 * Math.atan2(Math.abs(distance), distRadius);
        radius = distRadius / Math.abs(Math.sin(deltaAngle));
        // Centre y: the arc's apex lies distance off the chord and the centre a radius beyond it,
        // so the example gives 0 - 10 + 130 = 120.
        points[5] = points[1] - distance + (radius * Math.signum(distance));
        float deltaAngleDeg = (float) Math.toDegrees(deltaAngle);

        if (radius < 1000.0) {
            double[] tmpPoints = new double[6];
            // Copy of the ends and centre rotated back into model coordinates, which the element
            // trim queries need.
            System.arraycopy(points, 0, tmpPoints, 0, 6);
            Utilities.rotatePoints(tmpPoints, angle, 0d, 0d);

            // Arc length to cut where the arc meets each element's bounds, plus 2 units of gap; an
            // unset element gets no cut, and the source query gets the flipped distance sign.
            double sourceDist = link.getModel().getSource() == null ? 0d : ConnectionHelper.getCurvedDistanceToBounds(link.getModel().getSource(), tmpPoints[4], tmpPoints[5], -distance) + 2d;
            double targetDist = link.getModel().getTarget() == null ? 0d : ConnectionHelper.getCurvedDistanceToBounds(link.getModel().getTarget(), tmpPoints[4], tmpPoints[5], distance) + 2d;
            // Each cut becomes a central angle through 2*asin(d / 2R); arrowAngle reserves about 6
            // units of arc at the target for the arrowhead.
            float sourceAngle = (float) Math.toDegrees(2.0 * Math.asin(0.5 * sourceDist / radius));
            float targetAngle = (float) Math.toDegrees(2.0 * Math.asin(0.5 * targetDist / radius));
            float arrowAngle = (float) Math.toDegrees(Math.asin(6.0 / radius));

            // The start skips the target cut and arrow when distance is positive and the source
            // cut otherwise; the sweep is the full 2*deltaAngle less all three cuts.
            arcStart = 180.0f - angle - deltaAngleDeg + (distance > 0d ? targetAngle + arrowAngle : sourceAngle) - 90.0f * (float) Math.signum(distance);
            arcSweep = 2.0f * deltaAngleDeg - sourceAngle - targetAngle - arrowAngle;
            curveRotation = angle + (deltaAngleDeg - targetAngle) * (float) Math.signum(distance);

            Utilities.rotatePoints(points, angle, 0d, 0d);

            // Square around the whole circle with 4 units plus 4 pixels of margin; the example at
            // scale 1 gives side ceil(268 + 8) = 276.
            bounds.x = (int) Math.floor(scale * (points[4] - radius - 4.0) - 4.0);
            bounds.y = (int) Math.floor(scale * (points[5] - radius - 4.0) - 4.0);
            bounds.width = bounds.height = (int) Math.ceil(scale * (2.0 * radius + 8.0) + 8.0);

        } else {
            // The chord lies along +x here, so moving the source end right and the target end left
            // trims the line at each element's bounds.
            points[0] += (link.getModel().getSource() == null ? 0d : ConnectionHelper.getDistanceToBounds(link.getModel().getSource(), angle));
            points[2] -= (link.getModel().getTarget() == null ? 0d : ConnectionHelper.getDistanceToBounds(link.getModel().getTarget(), angle));

            if (points[2] - points[0] <= 0d) {
                bounds.width = bounds.height = 0;
            } else {
                Utilities.rotatePoints(points, angle, 0d, 0d);

                Utilities.findBoundsOfPoints(preciseBounds, points);

                bounds = Utilities.getCeilBounds(preciseBounds);
                // Widens the box by 8 model units and 4 pixels on each side, giving room for the
                // arrowhead and stroke.
                bounds.x = Utilities.getScaled(bounds.x - 8, scale) - 4;
                bounds.y = Utilities.getScaled(bounds.y - 8, scale) - 4;
                bounds.width = Utilities.getScaled(bounds.width + 16, scale) + 8;
                bounds.height = Utilities.getScaled(bounds.height + 16, scale) + 8;
            }
        }

        // Geometry is turned into pixels only after the bounds are computed from model units.
        scaledRadius = (float) (radius * scale);

        // Scale points.
        for (int i = 0; i < points.length; i++) {
            points[i] *= scale;
        }

        // Scale arrow
        for (int i = 0; i < arrowPoints.length; i++) {
            // Arrow vertices are rescaled on each call, so a new scale takes effect at the next
            // bounds query.
            scaledArrowPoints[i] = Utilities.getScaled(arrowPoints[i], scale);
        }

        return bounds;
    }

    @Override
    public void setOperationClass(Class<? extends IOperation> operationClass, boolean satellite) {
        super.setOperationClass(operationClass, satellite);
    }
}
