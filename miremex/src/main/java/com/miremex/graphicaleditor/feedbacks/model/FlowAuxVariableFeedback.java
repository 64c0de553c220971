/*
 * Draws the feedback outline for a flow or auxiliary variable, centered on the variable's
 * position. The shape depends on whether an operation is active: setOperationClass records the
 * operation and repaints. During an operation, paintFigure draws a valve polygon or a circle;
 * otherwise it draws an enlarged square or circle. setScale has to run before a flow is painted
 * during an operation, because it fills the valve polygon from the scaled constant points.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.EditableVariable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.objectmodel.elements.graphical.variables.FlowAuxVariable;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class FlowAuxVariableFeedback extends AbstractFeedback {

    private EditableVariable editable;
    /**
     * Scaled copy of the valve outline; it holds zeros until setScale first runs.
     */
    private int[] valvePoints = new int[20];

    public FlowAuxVariableFeedback(EditableVariable editable) {
        this.editable = editable;
    }

    @Override protected void paintFigure(Graphics graphics) {
        int inset = 7;
        // The inset of 7 is half the 14-unit diameter, so a shape drawn from the local origin is
        // centered on the variable's x and y.
        graphics.translate(Utilities.getScaled(editable.getX() - inset, scale), Utilities.getScaled(editable.getY() - inset, scale));
        int diameter = Utilities.getScaled(14.0, scale);
        // An operation counts as active only when one is set and this feedback is not a satellite.
        boolean operationActive = operationClass != null && !satellite;
        if (operationActive) {
            FlowAuxVariable f = (FlowAuxVariable) editable.getModel();
            if (f.isFlow()) {
                graphics.drawPolygon(valvePoints);
            } else {
                graphics.drawOval(0, 0, diameter, diameter);
            }
        } else {
            FlowAuxVariable f = (FlowAuxVariable) editable.getModel();
            if (f.isFlow() || f.isArray()) {
                // Outside an operation the shape is padded by 4 pixels on every side: a square for
                // flows and arrays, a circle for everything else.
                graphics.drawRectangle(-4, -4, diameter + 8, diameter + 8);
            } else {
                graphics.drawOval(-4, -4, diameter + 8, diameter + 8);
            }
        }
    }

    @Override public Rectangle getBounds() {
        // Bounds are a square around the scaled center that reaches the full scaled diameter plus
        // 4 in each direction; at scale 1 that is 36 wide, wider than the 22 the drawn shape
        // needs.
        int halfWidth = Utilities.getScaled(14.0, scale) + 4;
        bounds.x = Utilities.getScaled(editable.getX(), scale) - halfWidth;
        bounds.y = Utilities.getScaled(editable.getY(), scale) - halfWidth;
        bounds.width = 2 * halfWidth;
        bounds.height = 2 * halfWidth;
        return bounds;
    }

    @Override public void setOperationClass(Class<? extends IOperation> operationClass, boolean satellite) {
        super.setOperationClass(operationClass, satellite);
        repaint();
    }

    @Override public void setScale(double s) {
        super.setScale(s);
        // The constant points are copied fresh on every call, so repeated scale changes never
        // compound the scaling.
        System.arraycopy(FigureConstants.FLOW_VALVE_POINTS, 0, valvePoints, 0, 20);
        for (int i = 0; i < valvePoints.length; i++) {
            valvePoints[i] = Utilities.getScaled(valvePoints[i], s);
        }
    }
}
