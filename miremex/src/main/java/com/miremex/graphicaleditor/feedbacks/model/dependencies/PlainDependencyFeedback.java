/*
 * Draws the feedback for a plain dependency as an arrow from source to target. The arrow is either
 * a circular arc bent by the model's height or, when that arc would be nearly flat, a straight
 * line. The endpoints are found once in the constructor. Each getBounds call copies them, reads
 * the current height, works out the arc or line together with the arrow's position and angle, and
 * scales it all for paintFigure. An arc radius of 1000 or more switches to the straight form, and
 * a straight line too short after trimming gives empty bounds, so nothing is painted.
 */
package com.miremex.graphicaleditor.feedbacks.model.dependencies;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.dependencies.EditablePlainDependency;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class PlainDependencyFeedback extends AbstractFeedback {

    private EditablePlainDependency editable;

    /**
     * Arrow triangle with its tip at the origin, pointing along +x, 8 long and 6 wide.
     */
    private static final int[] ARROW_POINTS = new int[]{-8, 3, 0, 0, -8, -3};
    private int[] polygon = new int[ARROW_POINTS.length];

    /**
     * Closest points of the source and target elements; in the code shown they are set only in the
     * constructor.
     */
    private double[] endpoints = new double[4];
    /**
     * Working array holding the endpoints, then the circle center, then the arrow position; all
     * are in screen units after getBounds.
     */
    private double[] points = new double[8];

    private float rotationAngle;
    private float arcSweep;
    private float startAngle;
    private float endAngle;

    private double height;
    private double radius;
    private double scaledRadius;
    private static final Rectangle EMPTY_BOUNDS = new Rectangle();

    public PlainDependencyFeedback(EditablePlainDependency editable) {
        this.editable = editable;
        Utilities.findClosestPoints((AbstractGraphicalElement) editable.getModel().getSource(), (AbstractGraphicalElement) editable.getModel().getTarget(), endpoints);
    }

    protected void paintFigure(Graphics graphics) {
        if (bounds.height <= 0 || bounds.width <= 0) return;

        // curved dependency: arc with the arrow at its end, otherwise a straight line
        if (radius < 1000) {
            // pushState keeps the arc's rotation from carrying over to the arrow transform that
            // follows.
            graphics.pushState();
            graphics.translate((int) Math.round(points[4]), (int) Math.round(points[5]));
            graphics.rotate(-startAngle);
            // The arc is drawn on the full circle around the center, from angle 0 in the rotated
            // frame through the computed sweep, so the rotation by -startAngle decides where it
            // begins.
            graphics.drawArc(-(int) Math.round(scaledRadius), -(int) Math.round(scaledRadius), (int) Math.round(2*scaledRadius),  (int)Math.round(2*scaledRadius), 0, (int) Math.floor(arcSweep));
            graphics.popState();
            graphics.translate((int) Math.round(points[6]),  (int) Math.round(points[7]));
            graphics.rotate(endAngle);
        } else {
            graphics.drawLine((int)Math.round(points[0]), (int)Math.round(points[1]), (int) Math.round(points[2]), (int)Math.round(points[3]));
            graphics.translate((int)Math.round(points[2]), (int)Math.round(points[3]));
            graphics.rotate(rotationAngle);
        }
        // The arrow is filled in the line color.
        graphics.setBackgroundColor(graphics.getForegroundColor());
        graphics.fillPolygon(polygon);
    }

    @Override
    public Rectangle getBounds() {
        System.arraycopy(endpoints, 0, points, 0, 4);
        height = editable.getModel().getHeight();

        // Angle of the chord from the first endpoint to the second, used to turn the chord onto
        // the x axis and back again.
        rotationAngle = (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));

        Utilities.rotatePoints(points, -rotationAngle, 0, 0);

        points[4] = (points[0] + points[2]) / 2;
        // base is half the chord length.
        double base = Math.abs(points[4] - points[0]);
        // For a circle through both endpoints whose middle bulges out by the height, this is the
        // half central angle, and base divided by its sine is the radius; base 50 and height 50
        // give 90 degrees and radius 50, a semicircle.
        double quarterTurnAngle = 2 * Math.atan2(Math.abs(height), base);
        double scaledBase = base / Math.abs(Math.sin(quarterTurnAngle));
        float quarterTurnAngleInDegrees = (float) Math.toDegrees(quarterTurnAngle);
        radius = scaledBase;
        // A height of 0 makes the angle 0 and the radius infinite, so flat or nearly flat curves
        // take the straight-line branch.
        if (radius < 1000) {
            // Circle center: the apex lies one height from the chord, and the center lies one
            // radius back from the apex, on the side given by the height's sign.
            points[5] = points[1] - height + scaledBase * Math.signum(height);
            double arrowHalfBase = 5;
            // Central angle of a chord 10 long, twice the arrow half base of 5; together with the
            // smaller endShift angle it shortens the arc sweep.
            double arrowInnerAngle = 2 * Math.asin(arrowHalfBase / scaledBase);
            float startShiftAngleInDegrees = (float) Math.toDegrees(arrowInnerAngle);
            float endShiftAngleInDegrees = (float) Math.toDegrees(Math.asin((arrowHalfBase + 1) / scaledBase));
            startAngle = 180 - rotationAngle - quarterTurnAngleInDegrees + startShiftAngleInDegrees + endShiftAngleInDegrees - 90f * (float) Math.signum(height);
            arcSweep = 2 * quarterTurnAngleInDegrees - 2 * startShiftAngleInDegrees - endShiftAngleInDegrees;
            endAngle = rotationAngle + (quarterTurnAngleInDegrees - startShiftAngleInDegrees) * (float) Math.signum(height);
            // Arrow position: 10 units back from the target, at the angle where the trimmed arc
            // ends, on the side given by the height's sign.
            points[6] = points[2] - Math.signum(points[2] - points[0]) * 10 * Math.cos(quarterTurnAngle - arrowInnerAngle);
            points[7] = points[1] - Math.signum(height) * Math.sin(quarterTurnAngle - arrowInnerAngle) * 10;

            Utilities.rotatePoints(points, rotationAngle, 0, 0);

            // Bounds are a square around the center that covers the whole circle plus 4, then
            // scaled.
            bounds.x = (int) Math.floor(scale * (points[4] - scaledBase - 4));
            bounds.y = (int) Math.floor(scale * (points[5] - scaledBase - 4));
            bounds.width = bounds.height = (int) Math.ceil(scale * (2 * scaledBase + 8));
        } else {
            // The straight line loses 10 at the start and 11 at the end; when nothing remains, the
            // bounds are emptied and paintFigure draws nothing.
            points[0] += 10;
            points[2] -= 11;

            if (points[2] - points[0] <= 0) {
                bounds.height = bounds.width = 0;
            } else {
                Utilities.rotatePoints(points, rotationAngle, 0, 0);
                PrecisionRectangle predictBounds = new PrecisionRectangle();
                Utilities.findBoundsOfPoints(predictBounds, points);
                bounds = Utilities.getCeilBounds(predictBounds);
                // Bounds get an 8-unit margin on each side before scaling and one extra unit
                // after.
                bounds.x = Utilities.getScaled(bounds.x - 8, scale);
                bounds.y = Utilities.getScaled(bounds.y - 8, scale);
                bounds.width = Utilities.getScaled(bounds.width + 16, scale) + 1;
                bounds.height = Utilities.getScaled(bounds.height + 16, scale) + 1;
            }
        }
        // Radius and points are scaled together so paintFigure works in screen units; in the
        // straight branch the radius is at least 1000 and is not used when painting.
        scaledRadius = radius*scale;
        for (int i = 0; i < points.length; i++) { //scaling points
            points[i] *= scale;
        }
        // The arrow polygon is rescaled from the constant on every call.
        for (int i = 0; i < ARROW_POINTS.length; i++) {
            polygon[i] = Utilities.getScaled(ARROW_POINTS[i], scale);
        }
        return bounds;
    }

    @Override public void setOperationClass(Class<? extends IOperation> operationClass, boolean satellite) {
        super.setOperationClass(operationClass, satellite);
    }
}
