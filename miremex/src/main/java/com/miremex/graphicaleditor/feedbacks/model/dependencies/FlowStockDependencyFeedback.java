/*
 * Draws a flow-to-stock dependency feedback as a polygon laid along the line between the two
 * linked elements. getBounds does all the geometry: it finds the endpoints, takes the line's
 * angle, shortens the line at both ends and sizes the polygon. It then stores the scaled points
 * and the angle, which paintFigure uses to translate, rotate and draw. When the shortened line has
 * no length left, the bounds come back empty and paintFigure draws nothing.
 */
package com.miremex.graphicaleditor.feedbacks.model.dependencies;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.dependencies.EditableFlowStockDependency;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class FlowStockDependencyFeedback extends AbstractFeedback {

    private EditableFlowStockDependency editable;
    /**
     * Two endpoints come first, then the four corners of the band that encloses the shape.
     */
    private double[] points = new double[12];
    private int[] polygon = new int[FigureConstants.FS_DEPENDENCY_POINTS.length];

    private float angle;
    private int height;
    private int width;

    public FlowStockDependencyFeedback(EditableFlowStockDependency editable) {
        this.editable = editable;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        // Empty bounds from getBounds mean the ends are too close together for the shape.
        if (bounds.height <= 0 || bounds.width <= 0) return;
        // Polygon coordinates are relative to the shortened end point, with +x pointing along the
        // line.
        graphics.translate( (int) Math.round(points[2]), (int) Math.round(points[3]));
        graphics.rotate(angle);
        graphics.drawPolygon(polygon);
    }

    @Override
    public Rectangle getBounds() {
        if (editable.getModel() != null) {
            AbstractGraphicalElement sourceElement = (AbstractGraphicalElement) editable.getModel().getSource();
            AbstractGraphicalElement targetElement = (AbstractGraphicalElement) editable.getModel().getTarget();
            if (editable.getModel().isDirect()) {
                Utilities.findClosestPoints(sourceElement, targetElement, points);
            } else {
                // When the dependency is not direct, the source and target elements are passed in
                // swapped order.
                Utilities.findClosestPoints(targetElement, sourceElement, points);
            }
        } else {
            // Without a model, the editable's own source and target coordinates are used as they
            // are.
            points[0] = editable.getSourceX();
            points[1] = editable.getSourceY();
            points[2] = editable.getTargetX();
            points[3] = editable.getTargetY();
        }

        angle = (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));

        // The rest relies on this turn about the origin laying the line along the x axis, so that
        // both ends can be shortened by changing x alone.
        Utilities.rotatePoints(points, -angle, 0, 0);

        double halfWidth = 10;
        // The start moves in by 12 and the end back by 26; a line from x 0 to 100 keeps 12 to 74,
        // so w is 62.
        points[0] += 2 + halfWidth;
        points[2] -= 16 + halfWidth;
        final double w = points[2] - points[0];

        if (w <= 0) {
            bounds.height = 0;
            bounds.width = 0;
            return bounds;
        }

        System.arraycopy(FigureConstants.FS_DEPENDENCY_POINTS, 0, polygon, 0, FigureConstants.FS_DEPENDENCY_POINTS.length);

        // The first two x coordinates of the polygon are stretched back by w, so the shape runs
        // from the shortened end back to the shortened start.
        polygon[0] = -(int) w;
        polygon[2] = -(int) w;

        for (int i = 0; i < polygon.length; i++) {
            polygon[i] = Utilities.getScaled(polygon[i], scale);
        }

        // Corners of a band 10 units tall, from 2 before the shortened start to 16 past the
        // shortened end; after turning back, they and the endpoints give the bounds.
        points[4] = points[0] - 2;
        points[5] = points[1] - 5;
        points[6] = points[2] + 16;
        points[7] = points[3] - 5;
        points[8] = points[0] - 2;
        points[9] = points[1] + 5;
        points[10] = points[2] + 16;
        points[11] = points[3] + 5;

        Utilities.rotatePoints(points, angle, 0, 0);


        PrecisionRectangle b = new PrecisionRectangle();
        Utilities.findBoundsOfPoints(b, points);
        // getCeilBounds replaces the bounds object with a new rectangle; width and height get one
        // extra unit before scaling.
        bounds = Utilities.getCeilBounds(b);
        bounds.x = Utilities.getScaled(bounds.x, scale);
        bounds.y = Utilities.getScaled(bounds.y, scale);
        bounds.width = Utilities.getScaled(bounds.width + 1, scale);
        bounds.height = Utilities.getScaled(bounds.height + 1, scale);

        // From here on the points are in screen coordinates, which is what paintFigure expects.
        for (int i = 0; i < points.length; i++) {
            points[i] *= scale;
        }

        return bounds;
    }

    @Override
    public void setOperationClass(Class<? extends IOperation> operationClass, boolean satellite) {
        super.setOperationClass(operationClass, satellite);
    }
}
