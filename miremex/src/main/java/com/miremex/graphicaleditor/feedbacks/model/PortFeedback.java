/*
 * Draws a small ring centred on a port, with a diameter of 7 scaled units while an operation is
 * set and 9 otherwise.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.EditablePort;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class PortFeedback extends AbstractFeedback {
    private EditablePort port;

    public PortFeedback(EditablePort port) {
        this.port = port;
    }

    @Override
    protected void paintFigure(Graphics g) {
        g.translate(Utilities.getScaled(port.getX(), scale), Utilities.getScaled(port.getY(), scale));
        int h = 5;
        if (operationClass != null) {
            h += 2;
        } else {
            h += 4;
        }
        h = Utilities.getScaled(h, scale);
        // (h + 1) / 2 centres the ring; at scale 1 without an operation, h is 9 and the oval runs
        // from -5 to 4.
        int delta = (h + 1) / 2;
        g.drawOval(-delta, -delta, h, h);
    }

    @Override
    public Rectangle getBounds() {
        // Half side is the diagonal of a 5-unit square plus 8 pixels; at scale 1 that is 7 + 8 =
        // 15, a 30-pixel square.
        int r = (int) Math.hypot(5.0 * scale, 5.0 * scale) + 2;
        r += 6;
        bounds.x = Utilities.getScaled(port.getX(), scale) - r;
        bounds.y = Utilities.getScaled(port.getY(), scale) - r;
        bounds.width = 2 * r;
        bounds.height = 2 * r;
        return bounds;
    }

    @Override
    public void setOperationClass(Class<? extends IOperation> operationClass, boolean satellite) {
        super.setOperationClass(operationClass, satellite);
        // Ring size depends on operationClass, so the change is repainted.
        repaint();
    }
}
